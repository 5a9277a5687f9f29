package app.soundparams;

import app.data.Bounds;
import app.data.GameDataProto.EntityDefinition;
import app.effects.SoundEffects;
import app.sound.SoundSource;

/**
 * The sound of each tile is read from sound/tile/<sound id>.wav.
 */
public class TileSoundParameters implements SoundSource<Bounds> {

    @Override
    public SoundEffects soundsOf(Bounds data) {
        return EntrySounds.collect(data, "tile", EntityDefinition::getSoundId);
    }

}
