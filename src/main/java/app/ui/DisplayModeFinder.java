/*
 * Looks up a display mode by comparing the given name with each available mode's toString,
 * returning null when none match.
 */
package app.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Graphics.DisplayMode;

public class DisplayModeFinder{
    public static DisplayMode findDisplayMode(String modeName) {
        return findDisplayModeIn(modeName, Gdx.graphics);
    }

    /**
     * Takes the Graphics instance as a parameter so the search can run without the global
     * Gdx.graphics.
     */
    static DisplayMode findDisplayModeIn(String modeName, Graphics graphics) {
        for (DisplayMode mode : graphics.getDisplayModes()) {
            if (mode.toString().equals(modeName)) {
                return mode;
            }
        }
        return null;
    }
}
