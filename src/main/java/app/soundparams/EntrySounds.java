package app.soundparams;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.function.ToIntFunction;

import app.data.CatalogMap;
import app.effects.SoundEffects;
import app.ui.WeatherSoundPath;

/**
 * Entries name their sound by number within a group; 0 means no sound. Each entry with a sound
 * gets it under the key "".
 */
class EntrySounds {

    static <M> SoundEffects collect(CatalogMap<M> data, String group, ToIntFunction<M> soundOf) {
        IntMap<ObjectMap<String, Array<String>>> paths = new IntMap<>();
        for (IntMap.Entry<M> entry : data) {
            int sound = soundOf.applyAsInt(entry.value);
            if (sound != 0) {
                ObjectMap<String, Array<String>> byKey = new ObjectMap<>();
                byKey.put("", Array.with(WeatherSoundPath.pathFor(group, sound)));
                paths.put(entry.key, byKey);
            }
        }
        return new SoundEffects(paths);
    }

}
