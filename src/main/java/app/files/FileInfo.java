package app.files;

import com.badlogic.gdx.assets.AssetLoaderParameters;

import app.assetinfo.AssetInfo;
import app.assets.TextFile;

/**
 * Loader parameters of a content server text file: the info it was resolved from.
 */
public class FileInfo extends AssetLoaderParameters<TextFile> {

    private AssetInfo assetInfo;

    public FileInfo withAssetInfo(AssetInfo assetInfo) {
        this.assetInfo = assetInfo;
        return this;
    }

    public AssetInfo getAssetInfo() {
        return assetInfo;
    }

}
