/*
 * Queues and checks the minimum startup assets: the skin, the UI background and whatever Preloader
 * queues for the locale. isBaseLoaded reports true only when all three named assets are loaded.
 */
package app.assets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import app.util.Language;
import app.core.Preloader;

public class BaseAssets {

    public static boolean isBaseLoaded(Assets assets) {
        return assets.isLoaded("skin/skin.json")
            && assets.isLoaded("i18n/bundle")
            && assets.isLoaded("image/ui/background.png");
    }

    public static void loadBase(Assets assets, Language language) {
        assets.load("skin/skin.json", Skin.class);
        assets.load("image/ui/background.png", Texture.class, NearestTextureParams.nearestParameters());
        Preloader.preload(assets, language.getLocale());
    }

}
