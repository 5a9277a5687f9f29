/*
 * Builds the three scene2d stages a screen draws from once, at construction, and returns those
 * same instances from the StageSet getters.
 */
package app.stages;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

/**
 * Three new stages that draw with the config's shared batch, each with its own viewport.
 */
public class DefaultStageSet implements StageSet {

    private final Stage background;
    private final Stage ui;
    private final Stage overlay;

    /**
     * Each stage gets a fresh ScreenViewport, so each needs its own resize update. The config's
     * viewport is not used here; only its batch is shared.
     */
    public DefaultStageSet(StageConfig config) {
        background = new Stage(new ScreenViewport(), config.getBatch());
        ui = new Stage(new ScreenViewport(), config.getBatch());
        overlay = new Stage(new ScreenViewport(), config.getBatch());
    }

    @Override
    public Stage getBackground() {
        return background;
    }

    @Override
    public Stage getUi() {
        return ui;
    }

    @Override
    public Stage getOverlay() {
        return overlay;
    }
}
