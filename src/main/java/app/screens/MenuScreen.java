/*
 * Base for menu screens: shows a character portrait behind a framed menu that carries a logo and a
 * blinking overlay, and lets each subclass add its own widgets below the logo. initialize builds
 * the logo table and hands it to addExtraContent. It then stacks frame, overlay and logo, and adds
 * everything to the background stage.
 */
package app.screens;

import app.assets.Assets;
import app.client.GameSettings;
import app.stages.StageConfig;
import app.timing.FrameClock;
import app.ui.CharacterPortrait;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

abstract class MenuScreen extends BaseScreen {
    protected Stack rootStack;
    private final GameSettings settings;
    private final FrameClock portraitSource;

    MenuScreen(Assets assets, StageConfig nav, app.screens.ScreenContext data) {
        super(assets, nav);
        this.settings = data.getRenderer();
        this.portraitSource = data.getClock();
    }

    @Override
    void initialize() {
        final Texture logoTexture = assets.get("image/ui/logo.png", Texture.class);
        final Actor logoImage = new Image(logoTexture);
        // Keeps the logo's aspect ratio at a fixed height of 120. For example, a 400 by 200
        // texture gives a width of 240.
        float logoWidth = (logoImage.getWidth() / logoImage.getHeight()) * 120;
        Table logoLayout = new Table();
        logoLayout.setWidth(310);
        logoLayout.top().padTop(12).padBottom(16);
        logoLayout.add(logoImage)
                .width(logoWidth)
                .height(120)
                .padBottom(4)
                .row();

        // Subclasses add rows here before the table goes into the stack.
        addExtraContent(logoLayout);
        final Texture buttonsTexture = assets.get("image/ui/menu_overlay.png", Texture.class);
        final Actor buttonsOverlay = new Image(buttonsTexture);
        final Stack menuStack = new Stack();
        final Texture frameTexture = assets.get("image/ui/menu.png", Texture.class);
        menuStack.add(new Image(frameTexture));
        menuStack.add(buttonsOverlay);
        menuStack.add(logoLayout);
        // Fills the stage, with the portrait underneath and the menu container drawn on top,
        // aligned to the top.
        rootStack = new Stack();
        rootStack.setFillParent(true);
        rootStack.add(new CharacterPortrait(assets, settings, portraitSource));
        rootStack.add(new Container<Actor>(menuStack)
                .align(Align.top)
        );
        backgroundStage.addActor(rootStack);
        // The overlay starts invisible, then repeats forever: 10 seconds hidden, a 0.5 second fade
        // in and a 0.5 second fade out, making an 11 second cycle.
        buttonsOverlay.getColor().a = 0.0f;
        Action fadeAnimation =
                Actions.forever(
                        Actions.sequence(
                                Actions.delay(10),
                                Actions.fadeIn(0.5f),
                                Actions.fadeOut(0.5f)));
        buttonsOverlay.addAction(fadeAnimation);
    }

    /**
     * Called once from initialize with the 310-wide logo table, which already holds the logo row.
     */
    protected abstract void addExtraContent(final Table top);
}
