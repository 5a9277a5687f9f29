package app.assetinfo;

/**
 * Names a file kept on the content server, and the content version it belongs to.
 */
public class AssetInfo {

    private final String name;

    private final String version;

    public AssetInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

}
