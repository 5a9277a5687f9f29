package app.core;

import app.assets.Assets;
import app.util.Language;

/**
 * Creates the asset manager with its loaders and queues the assets into it.
 */
public interface ModuleInterface {

    void load(Assets assets, Language language);

    Assets createAssets();

}
