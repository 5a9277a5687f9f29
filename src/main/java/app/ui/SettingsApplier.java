/*
 * Pushes stored settings into the running app: fullscreen mode when the saved mode name matches an
 * available one, vsync and frame cap, back-key capture, music volume, and sound volume on the
 * skin's default style.
 */
package app.ui;

import app.client.GameSettings;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics.DisplayMode;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import app.scene.SettingsStore;
import app.assets.Assets;
import app.skin.DefaultSkinStyle;

public class SettingsApplier{
    public static void applySettings(GameSettings settings, SettingsStore audioService, Assets skinLoader) {
        DisplayMode mode = DisplayModeFinder.findDisplayMode(settings.getFullScreenDisplayMode());
        // An unknown or stale mode name gives null and leaves the window mode unchanged.
        if (mode != null) {
            Gdx.graphics.setFullscreenMode(mode);
        }
        FpsSettings.applyVSync(settings.isLimitFps());
        AndroidInput2.setSystemKeysCaught(settings.isBackKeyEnabled());
        audioService.setMusicVolume(settings.getMusicVolume());

        // The sound volume lives on a style inside the skin, so this step is skipped until the
        // skin file has loaded.
        if (skinLoader.isLoaded("skin/skin.json")) {
            Skin skin = skinLoader.getSkin();
            DefaultSkinStyle style = skin.get(DefaultSkinStyle.class);
            style.setVolume(settings.getSoundVolume());
        }
    }
}
