/*
 * Turns a SoundEffects table of paths into a WeatherSounds table of loaded sounds, keeping the
 * same id and key layout. The AssetManager first calls getDependencies, which queues every path as
 * a Sound. It calls load only after all of those sounds have loaded, so load can take each one
 * with manager.get. The path table comes in through Parameters, which SoundEffectsLoader fills.
 */
package app.sound;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;

import app.effects.SoundEffects;

/**
 * Loads every sound path of a set and keeps the sounds in the same layout.
 */
public class WeatherSoundLoader extends SynchronousAssetLoader<WeatherSounds, WeatherSoundLoader.Parameters> {

    public WeatherSoundLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameters parameter) {
        Array<AssetDescriptor> dependencies = new Array<>();
        // Ids and keys are walked only to reach the path arrays, so an empty table yields no
        // dependencies.
        for (ObjectMap<String, Array<String>> byKey : parameter.effects.getPaths().values()) {
            for (Array<String> paths : byKey.values()) {
                for (String path : paths) {
                    dependencies.add(new AssetDescriptor<>(path, Sound.class));
                }
            }
        }
        return dependencies;
    }

    @Override
    public WeatherSounds load(AssetManager manager, String fileName, FileHandle file, Parameters parameter) {
        IntMap<ObjectMap<String, Array<Sound>>> sounds = new IntMap<>();
        // Each id and key gets a fresh map and array, so the result shares no containers with the
        // path table.
        for (IntMap.Entry<ObjectMap<String, Array<String>>> entry : parameter.effects.getPaths()) {
            ObjectMap<String, Array<Sound>> byKey = new ObjectMap<>();
            for (ObjectMap.Entry<String, Array<String>> paths : entry.value) {
                Array<Sound> loaded = new Array<>();
                for (String path : paths.value) {
                    // The array keeps the order of the paths, so sound i matches path i under the
                    // same id and key.
                    loaded.add(manager.get(path, Sound.class));
                }
                byKey.put(paths.key, loaded);
            }
            sounds.put(entry.key, byKey);
        }
        return new WeatherSounds(sounds);
    }

    /**
     * Holds the path table between getDependencies and load, and only this loader reads it.
     */
    public static class Parameters extends AssetLoaderParameters<WeatherSounds> {

        private final SoundEffects effects;

        public Parameters(SoundEffects effects) {
            this.effects = effects;
        }

    }

}
