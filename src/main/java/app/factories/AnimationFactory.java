package app.factories;

import app.assets.Assets;

/**
 * Builds animations from the loaded assets.
 */
public class AnimationFactory {

    private final Assets assets;

    public AnimationFactory(Assets assets) {
        this.assets = assets;
    }

}
