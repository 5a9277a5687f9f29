/*
 * A synchronous libGDX asset loader that makes a TexturePair out of two textures. getDependencies
 * has the AssetManager queue the front and back textures, and load reads them back once they are
 * in. Both methods build their names with frontName and backName from the same file and
 * parameters, so the names always match. Only the parent folder of the asset's own file is used.
 */
package app.cloud;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;

import java.util.Locale;

import app.assets.PairLoaderParameters;
import app.assets.TexturePair;

/**
 * Loads the two sides of a card image from the content server. Under the pair's folder the
 * front is "front_<index>_cloud.png" and the back, shared by the element, "back_<mode>_cloud.png".
 */
public class BundleLoader extends SynchronousAssetLoader<TexturePair, PairLoaderParameters> {

    public BundleLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    /**
     * For an asset file "cards/fire/pair" with index 3, this gives "cards/fire/front_3_cloud.png".
     */
    private static String frontName(FileHandle file, PairLoaderParameters parameter) {
        return file.parent().path() + "/front_" + parameter.getIndex() + "_cloud.png";
    }

    private static String backName(FileHandle file, PairLoaderParameters parameter) {
        // The mode's enum name is lower-cased with Locale.ROOT, so the file name does not change
        // with the device language. A mode named X gives "back_x_cloud.png".
        return file.parent().path() + "/back_" + parameter.getMode().name().toLowerCase(Locale.ROOT) + "_cloud.png";
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, PairLoaderParameters parameter) {
        Array<AssetDescriptor> dependencies = new Array<>();
        // The manager loads declared dependencies before it calls load, which is why load can
        // fetch both textures.
        dependencies.add(new AssetDescriptor<>(frontName(file, parameter), Texture.class));
        dependencies.add(new AssetDescriptor<>(backName(file, parameter), Texture.class));
        return dependencies;
    }

    @Override
    public TexturePair load(AssetManager manager, String fileName, FileHandle file, PairLoaderParameters parameter) {
        // manager.get returns the textures the manager holds, so the pair shares them with the
        // manager.
        return new TexturePair(
            manager.get(frontName(file, parameter), Texture.class),
            manager.get(backName(file, parameter), Texture.class));
    }

}
