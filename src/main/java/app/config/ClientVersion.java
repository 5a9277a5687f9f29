/*
 * Holds the four numbers of the client's version, with getters only.
 */
package app.config;

/**
 * The client's version, read from the "version" asset.
 */
public class ClientVersion {

    private int major;

    private int minor;

    private int patch;

    private int build;

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getPatch() {
        return patch;
    }

    public int getBuild() {
        return build;
    }

    /**
     * For example "1.4.2".
     */
    public String getVersionString() {
        // The build number is not part of this string.
        return major + "." + minor + "." + patch;
    }

}
