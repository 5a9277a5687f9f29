package app.viewport;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Scales a stage so that its world is at least the reference size, keeping the screen's aspect
 * ratio: an 1600x960 screen gets an 800x480 world, a 1600x800 screen a 960x480 one.
 */
public class ViewportScaler {

    /**
     * With safeArea the stage keeps clear of the display cutouts reported by Gdx.graphics.
     */
    public static void apply(boolean safeArea, Stage stage, float minWidth, float minHeight) {
        int left = safeArea ? Gdx.graphics.getSafeInsetLeft() : 0;
        int right = safeArea ? Gdx.graphics.getSafeInsetRight() : 0;
        int top = safeArea ? Gdx.graphics.getSafeInsetTop() : 0;
        int bottom = safeArea ? Gdx.graphics.getSafeInsetBottom() : 0;
        int width = Math.max(1, Gdx.graphics.getWidth() - left - right);
        int height = Math.max(1, Gdx.graphics.getHeight() - top - bottom);
        float scale = Math.min(width / minWidth, height / minHeight);
        Viewport viewport = stage.getViewport();
        viewport.setWorldSize(width / scale, height / scale);
        viewport.setScreenBounds(left, bottom, width, height);
        viewport.apply(true);
    }
}
