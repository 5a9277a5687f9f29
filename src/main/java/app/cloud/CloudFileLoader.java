/*
 * An asynchronous loader that fetches a text file through the CloudResolver on the loader thread
 * and wraps it on the render thread. loadAsync passes the text to loadSync through the text field,
 * so each loadAsync must be followed by its own loadSync.
 */
package app.cloud;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import app.assets.TextFile;
import app.cdn.CloudPaths;
import app.cdn.CloudResolver;
import app.files.FileInfo;

/**
 * Reads a content server text file from local storage, fetching it first when needed.
 */
public class CloudFileLoader extends AsynchronousAssetLoader<TextFile, FileInfo> {

    private final CloudResolver resolver;

    private String text;

    public CloudFileLoader(FileHandleResolver fileResolver, CloudResolver resolver) {
        super(fileResolver);
        this.resolver = resolver;
    }

    public CloudResolver getResolver() {
        return resolver;
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, FileInfo parameter) {
        // The path comes from the asset info in the parameter, not from fileName, and the bytes
        // are read as UTF-8.
        text = resolver.fetch(CloudPaths.pathFor(parameter.getAssetInfo())).readString("UTF-8");
    }

    @Override
    public TextFile loadSync(AssetManager manager, String fileName, FileHandle file, FileInfo parameter) {
        TextFile textFile = new TextFile(file, text);
        // Cleared after the hand-over so the loader does not keep the string.
        text = null;
        return textFile;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, FileInfo parameter) {
        // Returns null, so the file has no dependencies.
        return null;
    }

}
