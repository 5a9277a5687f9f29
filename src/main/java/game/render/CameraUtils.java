package game.render;

import com.badlogic.gdx.Gdx;

import app.context.RenderContext;

public class CameraUtils {

    /**
     * Zooming shows the world at twice its size.
     */
    private static final float ZOOMED_UNITS_PER_PIXEL = 0.5f;

    /**
     * Keeps the given units clear at the top of the view.
     */
    public static void setViewportOffset(CameraHolder holder, RenderContext viewport, int safeAreaOffset) {
        holder.setSafeAreaOffset(safeAreaOffset);
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
    }

    public static void setZoomEnabled(CameraHolder holder, boolean enabled) {
        RenderContext viewport = holder.getViewport();
        viewport.setUnitsPerPixel(enabled ? ZOOMED_UNITS_PER_PIXEL : 1);
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
    }
}
