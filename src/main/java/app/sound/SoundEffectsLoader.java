/*
 * Loads a sound set in two stages through the AssetManager. getDependencies queues the data file
 * that the parameters name, and once that file has loaded, load asks the parameters' SoundSource
 * for the sound paths. It then queues the sounds themselves as a second asset for
 * WeatherSoundLoader.
 */
package app.sound;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import app.effects.SoundEffects;

/**
 * Reads the sound paths of a data file once that file has loaded, and queues the sounds
 * themselves as fileName + "/sounds".
 */
public class SoundEffectsLoader extends SynchronousAssetLoader<SoundEffects, SoundParameters> {

    public SoundEffectsLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, SoundParameters parameter) {
        Array<AssetDescriptor> dependencies = new Array<>();
        // The data file must finish loading before load can take it with manager.get.
        dependencies.add(new AssetDescriptor<>(parameter.getSource(), parameter.getType()));
        return dependencies;
    }

    @Override
    @SuppressWarnings("unchecked")
    public SoundEffects load(AssetManager manager, String fileName, FileHandle file, SoundParameters parameter) {
        Object data = manager.get(parameter.getSource(), parameter.getType());
        // The cast is unchecked, so a source that does not accept the data's type fails with a
        // ClassCastException only when it reads the data.
        SoundEffects effects = ((SoundSource<Object>) parameter.getParameters()).soundsOf(data);
        // The returned effects hold only paths, and the sounds become ready later under the
        // separate name fileName + "/sounds".
        manager.load(fileName + "/sounds", WeatherSounds.class, new WeatherSoundLoader.Parameters(effects));
        return effects;
    }

}
