/*
 * Desktop-only frame pacing: applyVSync passes a fixed refresh rate of 240 to setVSyncAndFps,
 * which switches vsync and sets the foreground frame cap; other platforms are left untouched.
 */
package app.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public class FpsSettings{
    public static boolean isDesktop() {
        return Gdx.app.getType() == Application.ApplicationType.Desktop;
    }

    public static void applyVSync(boolean limitFps) {
        setVSyncAndFps(limitFps, 240);
    }

    public static void setVSyncAndFps(boolean limitFps, int screenRefreshRate) {
        if (!isDesktop()) return;

        Gdx.graphics.setVSync(limitFps);
        // With limiting on, the cap is 60; otherwise it is the given refresh rate, e.g. 240 from
        // applyVSync.
        int fps = limitFps ? 60 : screenRefreshRate;
        Gdx.graphics.setForegroundFPS(fps);
    }
}
