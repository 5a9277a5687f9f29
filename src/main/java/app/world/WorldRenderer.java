package app.world;

import app.client.ServerInfo;
import app.client.TileCache;
import app.data.GameData;
import app.graphics.Palette;
import app.util.EventTracker;
import app.util.Language;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.github.tommyettinger.textra.Font;

import game.render.CameraHolder;

/**
 * Draws the world under the screen's stages and plays the sounds of what it draws.
 */
public class WorldRenderer {
    private final CameraHolder cameraHolder;
    private final GameWorld world;
    private final GameData data;
    private Font font;
    private boolean muted;

    public WorldRenderer(CameraHolder cameraHolder, GameWorld world, GameData data, EventTracker tracker, Language language,
            TileCache tiles, Palette palette, ShaderProgram shader, ServerInfo serverInfo) {
        this.cameraHolder = cameraHolder;
        this.world = world;
        this.data = data;
    }

    public CameraHolder getCameraHolder() {
        return cameraHolder;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
