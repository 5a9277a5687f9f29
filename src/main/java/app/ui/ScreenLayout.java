/*
 * Computes a vertical screen offset for the docked chat, and repeats the desktop check also found
 * in FpsSettings.
 */
package app.ui;

import app.client.GameSettings;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class ScreenLayout{
    public static int getSafeAreaOffset(GameSettings settings, Stage stage) {
        boolean shouldApplyOffset = settings.isDockedChat();
        if (!shouldApplyOffset) return 0;

        // Takes a point 150 stage units below the stage top and converts it to screen coordinates,
        // where y grows downward, so the result counts from the top of the screen.
        float offsetY = stage.getHeight() - 150;
        return (int) stage.stageToScreenCoordinates(new Vector2(0, offsetY)).y;
    }

    public static boolean isDesktop() {
        return Gdx.app.getType() == Application.ApplicationType.Desktop;
    }
}
