/*
 * Extends libGDX's TextureLoader so that the image is read from the handle the CloudResolver
 * returns, not from the handle it is given. loadAsync is the only override; the base class still
 * uploads the texture in loadSync.
 */
package app.cloud;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;

import app.assets.BlankTextureData;
import app.cdn.CloudResolver;

/**
 * Reads a content server image from local storage, fetching it first when needed. An image
 * that cannot be fetched loads as a blank texture.
 */
public class CloudTextureLoader extends TextureLoader {

    private final CloudResolver resolver;

    public CloudTextureLoader(FileHandleResolver fileResolver, CloudResolver resolver) {
        super(fileResolver);
        this.resolver = resolver;
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, TextureParameter parameter) {
        // When the fetched file does not exist on disk, the base loader gets BlankTextureData
        // instead of a file to read.
        FileHandle local = resolver.fetch(fileName);
        if (!local.exists()) {
            // A new parameter object is built, so the caller's parameter is left as it was.
            TextureParameter blank = new TextureParameter();
            // The filters and wrap modes are copied so the blank texture samples the way the
            // caller asked. A null parameter leaves the TextureParameter defaults.
            if (parameter != null) {
                blank.minFilter = parameter.minFilter;
                blank.magFilter = parameter.magFilter;
                blank.wrapU = parameter.wrapU;
                blank.wrapV = parameter.wrapV;
            }
            blank.textureData = new BlankTextureData();
            parameter = blank;
        }
        super.loadAsync(manager, fileName, local, parameter);
    }

}
