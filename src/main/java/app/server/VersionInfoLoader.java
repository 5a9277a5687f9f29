/*
 * Lets an AssetManager load the client version as an asset. The manager first asks
 * getDependencies, which reports none, and then calls load, which parses the file into a
 * ClientVersion.
 */
package app.server;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import app.config.ClientVersion;

/**
 * Reads the "version" asset, a JSON object such as {"major": 1, "minor": 0, "patch": 0, "build": 1}.
 */
public class VersionInfoLoader extends SynchronousAssetLoader<ClientVersion, AssetLoaderParameters<ClientVersion>> {

    public VersionInfoLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public ClientVersion load(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters<ClientVersion> parameter) {
        // Json sets each ClientVersion field from the JSON key of the same name, and a malformed
        // file throws from here.
        return new Json().fromJson(ClientVersion.class, file);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, AssetLoaderParameters<ClientVersion> parameter) {
        // Null tells the AssetManager that no other asset has to load first.
        return null;
    }

}
