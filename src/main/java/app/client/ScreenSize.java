/*
 * Reads libGDX's window and back-buffer sizes, raising any value below 1 to 1, so a reported zero
 * or negative size comes back as 1.
 */
package app.client;

import com.badlogic.gdx.Gdx;

public class ScreenSize {

    public static int width() {
        return clamp(Gdx.graphics.getWidth());
    }
    public static int height() {
        return clamp(Gdx.graphics.getHeight());
    }
    public static int backBufferWidth() {
        return clamp(Gdx.graphics.getBackBufferWidth());
    }
    public static int backBufferHeight() {
        return clamp(Gdx.graphics.getBackBufferHeight());
    }
    public static int clamp(int v) {
        return Math.max(1, v);
    }
}
