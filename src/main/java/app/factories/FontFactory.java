package app.factories;

import app.assets.Assets;

/**
 * Builds fonts from the loaded assets.
 */
public class FontFactory {

    private final Assets assets;

    public FontFactory(Assets assets) {
        this.assets = assets;
    }

}
