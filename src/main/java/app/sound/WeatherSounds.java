package app.sound;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Loaded sounds by id (a data entry, or a weather kind), then by key. Sounds that belong to no
 * entry, such as the extra sounds, are kept under id 0 by name.
 */
public class WeatherSounds {

    public static final int NO_ENTRY = 0;

    private static final Array<Sound> NONE = new Array<>(0);

    private final IntMap<ObjectMap<String, Array<Sound>>> sounds;

    public WeatherSounds(IntMap<ObjectMap<String, Array<Sound>>> sounds) {
        this.sounds = sounds;
    }

    /**
     * Empty when the id or the key has no sound.
     */
    public Array<Sound> getSounds(int id, String key) {
        ObjectMap<String, Array<Sound>> byKey = sounds.get(id);
        return byKey == null ? NONE : byKey.get(key, NONE);
    }

    /**
     * One of the sounds kept under the name, at random; null when there is none.
     */
    public Sound get(String name) {
        return getSounds(NO_ENTRY, name).random();
    }

}
