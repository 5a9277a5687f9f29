package app.soundparams;

import app.data.ProjectileData;
import app.data.GameDataProto.ProjectileDef;
import app.effects.SoundEffects;
import app.sound.SoundSource;

/**
 * The sound of each projectile is read from sound/projectile/<sound id>.wav.
 */
public class ProjectileSoundParameters implements SoundSource<ProjectileData> {

    @Override
    public SoundEffects soundsOf(ProjectileData data) {
        return EntrySounds.collect(data, "projectile", ProjectileDef::getSoundId);
    }

}
