package app.context;

import app.client.ImageShareHandler;

import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * The stages a screen without a game world shows its panels on, and the screenshot sharing.
 */
public class WidgetContext {
    private final Stage background;
    private final Stage ui;
    private final ImageShareHandler sharing;

    public WidgetContext(Stage background, Stage ui, ImageShareHandler sharing) {
        this.background = background;
        this.ui = ui;
        this.sharing = sharing;
    }

    public Stage getBackground() {
        return background;
    }

    public Stage getUi() {
        return ui;
    }

    public ImageShareHandler getSharing() {
        return sharing;
    }
}
