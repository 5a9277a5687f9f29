package app.factories;

import app.assets.Assets;

/**
 * Builds drawables from the loaded assets.
 */
public class DrawableFactory {

    private final Assets assets;

    public DrawableFactory(Assets assets) {
        this.assets = assets;
    }

}
