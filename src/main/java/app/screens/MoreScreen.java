/*
 * Shows one row of buttons: four non-destructive ones for language, feedback, options and credits,
 * and two destructive ones for resetting preferences and clearing locally stored cloud data. The
 * non-destructive buttons move to other screens or open an external page. The destructive ones
 * first show a confirmation dialog, whose action clears state and then requests the loading
 * screen.
 */
package app.screens;

import app.client.GameSettings;

import app.stages.StageConfig;

import app.assets.Assets;

import app.scene.SettingsStore;

import app.timing.FrameClock;

import app.ui.SettingsApplier;

import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.ConfirmDialogs;

import app.util.LocalizedStrings;
import app.util.Platform;

import app.ui3.ChainedHorizontalGroup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class MoreScreen extends DialogScreenPanel {
    private final FrameClock cloudStorage;
    private final SettingsStore config;
    private final GameSettings settings;

    public MoreScreen(Assets assets, StageConfig sharedState, ScreenContext screenFactory) {
        super(assets, sharedState, screenFactory);
        this.settings = screenFactory.getRenderer();
        this.config = screenFactory.getConfig();
        this.cloudStorage = screenFactory.getClock();
    }

    /**
     * The frame clock is stopped first. Only then is the cloud_data directory under local storage
     * deleted together with its contents, and after that the loading screen is requested.
     */
    private void clearCloudData() {
        cloudStorage.stop();
        Gdx.files.local("cloud_data/").deleteDirectory();
        setNextScreen(LoadingScreen.class);
    }

    /**
     * Clearing the settings alone would leave the old values in effect. applySettings pushes the
     * cleared settings into the config and assets before the loading screen is requested.
     */
    private void resetAll() {
        settings.clear();
        SettingsApplier.applySettings(settings, config, assets);
        setNextScreen(LoadingScreen.class);
    }

    /**
     * This only builds the dialog; clearCloudData is handed over as the dialog's action and is not
     * called here.
     */
    private void confirmClearCache() {
        LocalizedStrings strings = new LocalizedStrings(assets, "More");
        ConfirmDialogs.showConfirmText(backgroundStage, assets, strings.get("confirmClearCache"),
                this::clearCloudData);
    }

    /**
     * As with the cache dialog, resetAll runs only as the dialog's action.
     */
    private void confirmReset() {
        LocalizedStrings strings = new LocalizedStrings(assets, "More");
        ConfirmDialogs.showConfirmText(backgroundStage, assets, strings.get( "confirmReset"),
                this::resetAll);
    }

    @Override
    String getTitle() {
        LocalizedStrings strings = new LocalizedStrings(assets, "More");
        return strings.get( "title");
    }

    @Override
    protected void fillContent(Table content) {
        LocalizedStrings strings = new LocalizedStrings(assets, "More");
        Skin skin = assets.getSkin();

        Actor languageButton = ButtonFactory.makeBigSecondaryButton(strings.get("language"), skin);
        languageButton.setName("languageButton");
        Actor feedbackButton = ButtonFactory.makeBigSecondaryButton(strings.get("feedback"), skin);
        feedbackButton.setName("feedbackButton");
        Actor optionsButton = ButtonFactory.makeBigSecondaryButton(strings.get("options"), skin);
        optionsButton.setName("optionsButton");
        Actor creditsButton = ButtonFactory.makeBigSecondaryButton(strings.get("credits"), skin);
        creditsButton.setName("creditsButton");
        Actor resetButton = ButtonFactory.makeBigDestructiveButton(strings.get("resetPreferences"), skin);
        resetButton.setName("resetPreferencesButton");
        Actor clearCacheButton = ButtonFactory.makeBigDestructiveButton(strings.get("clearCache"), skin);
        clearCacheButton.setName("clearCacheButton");

        // All six buttons go into one chained horizontal group with 4 units of spacing, which is
        // added as a single content row.
        content.add(new ChainedHorizontalGroup()
                .withSpacing(4)
                .addChild(languageButton)
                .addChild(feedbackButton)
                .addChild(optionsButton)
                .addChild(creditsButton)
                .addChild(resetButton)
                .addChild(clearCacheButton))
                .row();

        languageButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(LanguageScreen.class);
            }
        });

        feedbackButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // Opens an external page through Platform.openUrl; no screen change is requested.
                Platform.openUrl("https://www.game.example/contact-about");
            }
        });

        optionsButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(OptionsScreen.class);
            }
        });

        creditsButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(CreditsScreen.class);
            }
        });

        resetButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                confirmReset();
            }
        });

        clearCacheButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                confirmClearCache();
            }
        });
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2(){
        return EntranceScreen.class;
    }

    @Override
    Image createIcon() {
        // Returns null, so this screen supplies no icon image.
        return null;
    }
}
