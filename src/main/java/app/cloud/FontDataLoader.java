/*
 * Loads a PairList as a group of TexturePair dependencies. getDependencies declares one pair per
 * entry and passes the entry as that pair's loader parameters, so the loader registered for
 * TexturePair loads each pair. load then collects the pairs in the same order. Both methods name
 * the pairs through pairName.
 */
package app.cloud;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import app.assets.PairList;
import app.assets.PairListParameters;
import app.assets.PairLoaderParameters;
import app.assets.TexturePair;

/**
 * Loads one texture pair per entry, in the order of the entries. The pairs live in the folder
 * named by the list; each is named by its mode and index there.
 */
public class FontDataLoader extends SynchronousAssetLoader<PairList, PairListParameters> {

    public FontDataLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    private static String pairName(String fileName, PairLoaderParameters entry) {
        // The list "cards" with an entry of mode X and index 2 gives "cards/X_2". The mode is used
        // as it prints, with no lower-casing. Two entries with the same mode and index name the
        // same asset, so the list holds that pair twice.
        return fileName + "/" + entry.getMode() + "_" + entry.getIndex();
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, PairListParameters parameter) {
        Array<AssetDescriptor> dependencies = new Array<>();
        for (PairLoaderParameters entry : parameter.getEntries()) {
            // The entry is handed on as the parameters, which gives the pair loader its index and
            // mode.
            dependencies.add(new AssetDescriptor<>(pairName(fileName, entry), TexturePair.class, entry));
        }
        return dependencies;
    }

    @Override
    public PairList load(AssetManager manager, String fileName, FileHandle file, PairListParameters parameter) {
        Array<TexturePair> pairs = new Array<>();
        for (PairLoaderParameters entry : parameter.getEntries()) {
            pairs.add(manager.get(pairName(fileName, entry), TexturePair.class));
        }
        return new PairList(pairs);
    }

}
