package app.soundparams;

import app.data.ExplosionData;
import app.data.GameDataProto.ExplosionDef;
import app.effects.SoundEffects;
import app.sound.SoundSource;

/**
 * The sound of each explosion is read from sound/explosion/<sound id>.wav.
 */
public class ExplosionSoundParameters implements SoundSource<ExplosionData> {

    @Override
    public SoundEffects soundsOf(ExplosionData data) {
        return EntrySounds.collect(data, "explosion", ExplosionDef::getSoundId);
    }

}
