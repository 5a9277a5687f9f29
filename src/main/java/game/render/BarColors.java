/*
 * Maps a bar's fill ratio to one of three colours.
 */
package game.render;

import com.badlogic.gdx.graphics.Color;

import app.client.GameConstants;

public class BarColors {

    /**
     * Green above 60 percent, yellow above 30 percent, red below.
     */
    public static Color forRatio(float ratio) {
        if (ratio > 0.6f) {
            return Color.GREEN;
        }
        // Exactly 0.6 lands here and exactly 0.3 falls to red, since both checks are strict.
        if (ratio > 0.3f) {
            return GameConstants.yellow;
        }
        return GameConstants.red;
    }
}
