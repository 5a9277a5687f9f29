/*
 * Ties the game assets to the module interface: createAssets builds Assets with the game skin
 * loader and registers all loaders, and load then queues everything.
 */
package app.assets;

import app.core.ModuleInterface;
import app.util.Language;

public class GameModule implements ModuleInterface {

    @Override
    public void load(Assets assets, Language language) {
        GameAssets.queueAssets(assets, language);
    }

    @Override
    public Assets createAssets() {
        Assets assets = new Assets(new GameSkinLoader());
        GameAssets.registerLoaders(assets);
        return assets;
    }

}
