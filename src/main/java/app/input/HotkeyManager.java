package app.input;

import app.analytics.Analytics;
import app.client.GameSettings;
import app.data.GameData;
import app.media.ScreenshotFiles;
import app.util.Platform;
import app.world.GameWorld;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.zip.Deflater;

/**
 * Takes the screenshots that the game's events ask for: an event logged here, such as the
 * screenshot key, is pictured once the frame is drawn, into the local screenshots folder under the
 * event's and the character's name.
 */
public class HotkeyManager implements Analytics {
    private final GameWorld world;
    /**
     * The event to picture at the next update; null when none waits.
     */
    private String pendingEvent;

    /**
     * Only the world is kept, for the character's name; the settings, game data and platform add
     * nothing to a picture.
     */
    public HotkeyManager(GameWorld world, GameSettings settings, GameData data, Platform platform) {
        this.world = world;
    }

    @Override
    public void logEvent(String name) {
        pendingEvent = name;
    }

    @Override
    public void logEvent(String name, ObjectMap<String, String> params) {
        logEvent(name);
    }

    /**
     * A picture has no properties.
     */
    @Override
    public void setProperty(String name, String value) {
    }

    @Override
    public void reset() {
        pendingEvent = null;
    }

    /**
     * Runs after the frame is drawn, so the picture shows it.
     */
    public void update() {
        if (pendingEvent == null) {
            return;
        }
        String name = pendingEvent + "_" + world.getPlayer().getName() + "_" + System.currentTimeMillis()
                + Platform.suffix();
        pendingEvent = null;
        Pixmap pixmap = Pixmap.createFromFrameBuffer(0, 0, Gdx.graphics.getBackBufferWidth(),
                Gdx.graphics.getBackBufferHeight());
        PixmapIO.writePNG(Gdx.files.local(ScreenshotFiles.pathFor(name)), pixmap, Deflater.DEFAULT_COMPRESSION, true);
        pixmap.dispose();
    }
}
