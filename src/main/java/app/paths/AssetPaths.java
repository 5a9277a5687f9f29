package app.paths;

import app.assetinfo.AssetInfo;
import app.assets.Assets;
import app.config.ClientVersion;

/**
 * The content server files that belong to this client version.
 */
public class AssetPaths {

    private static final String INTRO = "intro";

    /**
     * The version string of the "version" asset, which is loaded first if it is still queued.
     */
    public static String getContentVersion(Assets assets) {
        ClientVersion version = assets.finishLoadingAsset("version");
        return version.getVersionString();
    }

    /**
     * The animated intro shown behind the loading and entrance screens.
     */
    public static AssetInfo infoFor(Assets assets) {
        return new AssetInfo(INTRO, getContentVersion(assets));
    }

}
