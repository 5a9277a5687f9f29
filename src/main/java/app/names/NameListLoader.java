/*
 * Turns a text file into a NameList, keeping each trimmed non-empty line in file order.
 */
package app.names;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

/**
 * Reads a name list, one name per line. Blank lines are skipped.
 */
public class NameListLoader extends SynchronousAssetLoader<NameList, AssetLoaderParameters<NameList>> {

    public NameListLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public NameList load(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters<NameList> parameter) {
        Array<String> names = new Array<>();
        // Trimming removes the "\r" of CRLF line endings. For example, "Ana\r\n\r\nBo" gives
        // "Ana", then "", then "Bo", so the list is ["Ana", "Bo"]. An empty file gives an empty
        // list.
        for (String line : file.readString("UTF-8").split("\n")) {
            String name = line.trim();
            if (!name.isEmpty()) {
                names.add(name);
            }
        }
        return new NameList(names);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, AssetLoaderParameters<NameList> parameter) {
        // A name list depends on no other asset.
        return null;
    }

}
