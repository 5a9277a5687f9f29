package app.soundparams;

import app.data.NpcData;
import app.data.GameDataProto.NpcDefinition;
import app.effects.SoundEffects;
import app.sound.SoundSource;

/**
 * The sound of each npc is read from sound/npc/<sound id>.wav.
 */
public class NpcSoundParameters implements SoundSource<NpcData> {

    @Override
    public SoundEffects soundsOf(NpcData data) {
        return EntrySounds.collect(data, "npc", NpcDefinition::getSoundId);
    }

}
