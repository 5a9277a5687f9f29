/*
 * AssetManager calls load on its own thread of work and uses the returned ServerInfo directly. A
 * fresh Json reader is given a read-only serializer that turns each "host:port" string into an
 * InetSocketAddress, and then the file is mapped field by field onto ServerInfo.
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
import com.badlogic.gdx.utils.JsonValue;

import java.net.InetSocketAddress;

import app.client.ServerInfo;

/**
 * Reads the "server" asset, a JSON object such as
 * {"name": "local", "address": "127.0.0.1:7171", "local": true, "ready": false}.
 */
public class ServerInfoLoader extends SynchronousAssetLoader<ServerInfo, AssetLoaderParameters<ServerInfo>> {

    public ServerInfoLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public ServerInfo load(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters<ServerInfo> parameter) {
        Json json = new Json();
        json.setSerializer(InetSocketAddress.class, new Json.ReadOnlySerializer<InetSocketAddress>() {
            @Override
            public InetSocketAddress read(Json json, JsonValue jsonData, Class type) {
                String address = jsonData.asString();
                int colon = address.lastIndexOf(':');
                return new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
            }
        });
        return json.fromJson(ServerInfo.class, file);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, AssetLoaderParameters<ServerInfo> parameter) {
        // Null tells the AssetManager that this asset needs no other assets loaded first.
        return null;
    }

}
