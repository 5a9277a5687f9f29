package app.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;

/**
 * A particle effect playing in the world, with the colour it was started with.
 */
public class EffectEntity {

    private final ParticleEffect effect;
    private final Color color;

    public EffectEntity(ParticleEffect effect, Color color) {
        this.effect = effect;
        this.color = color;
    }

    public ParticleEffect getEffect() {
        return effect;
    }

    public Color getColor() {
        return color;
    }
}
