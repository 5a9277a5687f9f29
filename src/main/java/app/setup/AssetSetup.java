package app.setup;

import app.assets.Assets;
import app.client.ActorTint;

/**
 * Runs once every queued asset has loaded, before the first screen that uses them.
 */
public class AssetSetup {

    public static void finish(Assets assets) {
        // The texts of the bundle use the "[hltd]" colour markup.
        ActorTint.registerColors();
    }

}
