package app.music;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.MusicLoader;
import com.badlogic.gdx.files.FileHandle;

import app.cdn.CloudResolver;

/**
 * Reads music kept on the content server from local storage, fetching it first when needed.
 */
public class CloudMusicLoader extends MusicLoader {

    private final CloudResolver resolver;

    public CloudMusicLoader(FileHandleResolver fileResolver, CloudResolver resolver) {
        super(fileResolver);
        this.resolver = resolver;
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, MusicParameter parameter) {
        super.loadAsync(manager, fileName, resolver.fetch(fileName), parameter);
    }

}
