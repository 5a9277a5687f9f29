package app.stages;

import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * The three stages of a screen, drawn as background, UI and overlay.
 */
public interface StageSet {

    Stage getBackground();

    Stage getUi();

    Stage getOverlay();
}
