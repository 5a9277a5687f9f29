package app.state;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.utils.Array;
import app.entity.EffectEntity;

/**
 * The particle effects the world plays: one loaded effect per death type, and the effects playing now.
 */
public class ParticleTracker {
    private final Array<ParticleEffect> particleEffects = new Array<>();
    private final Array<EffectEntity> effects = new Array<>();

    /**
     * The effects playing now.
     */
    public Array<EffectEntity> getEffects() {
        return effects;
    }

    /**
     * Keeps the loaded effects, one per death type in the order of DeathType.
     */
    public void setParticleEffects(Array<ParticleEffect> particleEffects) {
        this.particleEffects.clear();
        this.particleEffects.addAll(particleEffects);
    }
}
