package app.audio;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;

import app.assets.Assets;
import app.music.MusicSet;
import app.sound.WeatherSounds;

/**
 * Builds the sound sets that come from the catalog rather than from data files. The sounds
 * must already be loaded.
 */
public class SoundLoader {

    private static Array<Sound> loaded(Assets assets, Array<String> paths) {
        Array<Sound> sounds = new Array<>();
        for (String path : paths) {
            sounds.add(assets.get(path, Sound.class));
        }
        return sounds;
    }

    /**
     * The groups, effect sounds and interface sounds of the catalog, by name.
     */
    public static WeatherSounds loadExtraSounds(Assets assets) {
        ObjectMap<String, Array<Sound>> byName = new ObjectMap<>();
        for (ObjectMap.Entry<String, Array<String>> group : SoundCatalog.soundGroups()) {
            byName.put(group.key, loaded(assets, group.value));
        }
        for (ObjectMap.Entry<String, String> effect : SoundCatalog.effectSounds()) {
            byName.put(effect.key, loaded(assets, Array.with(effect.value)));
        }
        for (ObjectMap.Entry<String, String> ui : SoundCatalog.uiSounds()) {
            byName.put(ui.key, loaded(assets, Array.with(ui.value)));
        }
        IntMap<ObjectMap<String, Array<Sound>>> sounds = new IntMap<>();
        sounds.put(WeatherSounds.NO_ENTRY, byName);
        return new WeatherSounds(sounds);
    }

    public static MusicSet loadMusics(Assets assets) {
        return new MusicSet(assets);
    }

}
