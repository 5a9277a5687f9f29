/*
 * fillContent lays out the localized info text above a continue button that picks EntranceScreen.
 * onShown raises the settings flag that LoadingScreen checks, and getNextScreen2 names the same
 * target, so every way out lands on EntranceScreen.
 */
package app.screens;

import app.assets.Assets;
import app.client.GameSettings;
import app.stages.StageConfig;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.util.LocalizedStrings;
import app.widgets.ActorWrapper;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * Greets a new player; LoadingScreen routes here until it has been seen once. Continue and close
 * both lead to EntranceScreen.
 */
public class WelcomeScreen extends DialogScreenPanel {
    private final GameSettings settings;

    public WelcomeScreen(Assets assets, StageConfig stageConfig, ScreenContext context) {
        super(assets, stageConfig, context);
        this.settings = context.getRenderer();
    }

    @Override
    String getTitle() {
        return new LocalizedStrings(assets, "Welcome").get("title");
    }

    @Override
    void fillContent(Table content) {
        LocalizedStrings strings = new LocalizedStrings(assets, "Welcome");
        Skin skin = assets.getSkin();
        Label infoLabel = ActorWrapper.wrap(new Label(strings.get("info"), skin, "small"));
        ActionButton continueButton = ButtonFactory.makeBigSensitiveButton(strings.get("continue"), skin);
        continueButton.setName("continueButton");
        // The 302 preferred width matches the message label of the other login dialogs, so the
        // text wraps at the same column.
        content.add(infoLabel).prefWidth(302).row();
        content.add(continueButton).padTop(4).row();
        continueButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(EntranceScreen.class);
            }
        });
    }

    /**
     * Marked as seen once shown, so the next start goes past it.
     */
    @Override
    void onShown() {
        // The flag is set as soon as the screen appears, not on continue, so leaving by close or
        // quitting also counts as seen.
        settings.setSeenWelcome(true);
    }

    /**
     * This matches the continue button's target, so closing does not skip the entrance.
     */
    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        return EntranceScreen.class;
    }

    @Override
    Image createIcon() {
        return null;
    }
}
