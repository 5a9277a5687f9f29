/*
 * Shows a character portrait filling the background stage, with a localized multi-client notice
 * dialog on top of it.
 */
package app.screens;

import app.assets.Assets;
import app.client.GameSettings;
import app.stages.StageConfig;
import app.util.LocalizedStrings;
import app.timing.FrameClock;
import app.ui.CharacterPortrait;
import app.ui3.AppDialog;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;

public class MultiClientScreen extends BaseScreen {

    private final GameSettings userData;
    private final FrameClock clientState;

    public MultiClientScreen(Assets assets, StageConfig store, ScreenContext clientState) {
        super(assets, store);
        userData = clientState.getRenderer();
        this.clientState = clientState.getClock();
    }

    @Override
    void initialize() {
        Stack content = new Stack();
        content.setFillParent(true);
        // The portrait draws on the user settings and the frame clock taken from the screen
        // context.
        CharacterPortrait portrait = new CharacterPortrait(assets, userData, clientState);
        content.add(portrait);
        backgroundStage.addActor(content);

        LocalizedStrings localized = new LocalizedStrings(assets, "MultiClient");
        Skin skin = assets.getSkin();
        // No buttons are added to this dialog, and the method moves to no other screen.
        AppDialog dialog = new AppDialog(localized.get("title"), skin, "noStageBackground");
        Label text = new Label(localized.get("text"), skin, "small");
        dialog.text(text);

        dialog.show(backgroundStage);
    }
}
