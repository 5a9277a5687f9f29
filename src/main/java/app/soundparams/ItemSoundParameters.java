package app.soundparams;

import app.data.Inventory;
import app.data.ItemDefs.ItemRecord;
import app.effects.SoundEffects;
import app.sound.SoundSource;

/**
 * The sound of each item is read from sound/item/<sound id>.wav.
 */
public class ItemSoundParameters implements SoundSource<Inventory> {

    @Override
    public SoundEffects soundsOf(Inventory data) {
        return EntrySounds.collect(data, "item", ItemRecord::getSoundId);
    }

}
