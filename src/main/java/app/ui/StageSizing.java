package app.ui;

import app.screens.BaseScreen;
import app.viewport.ViewportScaler;

import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * Applies the 800x480 viewport sizing to a screen's background, UI and
 * overlay stages.
 */
public class StageSizing {

    public static void applyToAllStages(
            final boolean hd,
            final BaseScreen screen
    ) {
        applyToStage(hd, screen.getBackgroundStage());
        applyToStage(hd, screen.getUiStage());
        applyToStage(hd, screen.getOverlayStage());
    }

    /**
     * Every stage gets the same 800 by 480 reference size; only the hd flag can differ between
     * calls.
     */
    public static void applyToStage(
            final boolean hd,
            final Stage stage
    ) {
        ViewportScaler.apply(hd, stage, 800, 480);
    }
}
