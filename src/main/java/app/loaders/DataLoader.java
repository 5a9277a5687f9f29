/*
 * Builds one catalog per file in two steps. loadAsync reads every entry with DataFile and puts it
 * into a new container from the factory, under the int id that idOf returns. loadSync then hands
 * that container to the AssetManager.
 */
package app.loaders;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.google.protobuf.Message;

import java.util.function.Supplier;
import java.util.function.ToIntFunction;

import app.data.CatalogMap;

/**
 * Reads a data file into its entries by id.
 */
public class DataLoader<T extends CatalogMap<M>, M extends Message> extends AsynchronousAssetLoader<T, AssetLoaderParameters<T>> {

    private final M prototype;

    private final ToIntFunction<M> idOf;

    private final Supplier<T> factory;

    /**
     * Carries the filled container from loadAsync to the following loadSync. It is null outside
     * that span.
     */
    private T data;

    public DataLoader(FileHandleResolver resolver, M prototype, ToIntFunction<M> idOf, Supplier<T> factory) {
        super(resolver);
        this.prototype = prototype;
        this.idOf = idOf;
        this.factory = factory;
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters<T> parameter) {
        // A new container per load, so a reload never mixes in entries from an earlier one.
        data = factory.get();
        for (M entry : DataFile.read(file, prototype)) {
            data.put(idOf.applyAsInt(entry), entry);
        }
    }

    @Override
    public T loadSync(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters<T> parameter) {
        T loaded = data;
        // Clearing the field keeps the loader from holding the catalog after it has been handed
        // over.
        data = null;
        return loaded;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, AssetLoaderParameters<T> parameter) {
        // Data files depend on no other asset.
        return null;
    }

}
