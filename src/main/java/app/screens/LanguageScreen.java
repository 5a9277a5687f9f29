/*
 * fillContent makes one button per Language value, and each button's listener calls selectLanguage
 * with the language it captured. selectLanguage saves the choice, drops the loaded text bundle,
 * queues the new one through Preloader and hands over to LoadingScreen. getNextScreen2 is the
 * panel's other route out, to MoreScreen.
 */
package app.screens;

import app.assets.Assets;
import app.client.GameSettings;
import app.core.Preloader;
import app.stages.StageConfig;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.util.Language;
import app.util.LocalizedStrings;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * Lists the languages the texts come in. A choice is stored in the settings, its texts are queued
 * and the app goes through LoadingScreen to load them.
 */
public class LanguageScreen extends DialogScreenPanel {
    private final GameSettings settings;

    public LanguageScreen(Assets assets, StageConfig stageConfig, ScreenContext context) {
        super(assets, stageConfig, context);
        this.settings = context.getRenderer();
    }

    private void selectLanguage(Language language) {
        settings.setLanguage(language);
        // The bundle is unloaded first. libGDX's AssetManager keeps an asset already loaded under
        // the same name, so without this the old language's texts could stay in place of the newly
        // queued ones.
        assets.unload("i18n/bundle");
        Preloader.preload(assets, language.getLocale());
        setNextScreen(LoadingScreen.class);
    }

    @Override
    String getTitle() {
        return new LocalizedStrings(assets, "Language").get("title");
    }

    @Override
    void fillContent(Table content) {
        Skin skin = assets.getSkin();
        // Buttons follow the enum's declared order. Each is named by the language code plus
        // "LanguageButton", so a code such as "en" gives "enLanguageButton".
        for (final Language language : Language.values()) {
            ActionButton languageButton = ButtonFactory.makeBigSecondaryButton(language.getDisplayName(), skin);
            languageButton.setName(language.getCode() + "LanguageButton");
            content.add(languageButton).padTop(4).row();
            // The loop variable is final, so each listener keeps its own language rather than the
            // last one in the loop.
            languageButton.addListener(new ActionClickListener() {
                @Override
                public void onClick() {
                    selectLanguage(language);
                }
            });
        }
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        return MoreScreen.class;
    }

    @Override
    Image createIcon() {
        return null;
    }
}
