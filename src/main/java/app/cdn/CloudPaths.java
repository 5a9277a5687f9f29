package app.cdn;

import app.assetinfo.AssetInfo;
import app.util.Platform;

/**
 * Where content server files are kept on the device. For example the intro of version 1.0.0
 * on Android is cloud_data/intro_1.0.0_cloud-android.
 */
public class CloudPaths {

    public static final String DIRECTORY = "cloud_data/";

    public static String pathFor(AssetInfo info) {
        return DIRECTORY + info.getName() + "_" + info.getVersion() + "_cloud" + Platform.suffix();
    }

}
