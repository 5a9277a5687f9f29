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
 * Draws the world under the screen's stages and plays the sounds of what it draws. It also reports
 * whether its shader failed to compile, so the player can be told once.
 */
public class WorldRenderer {
    private final CameraHolder cameraHolder;
    private final GameWorld world;
    private final GameData data;
    private final ShaderProgram shader;
    private Font font;
    private boolean muted;
    private boolean mutedBefore;
    private boolean failed;
    private int width;
    private int height;

    public WorldRenderer(CameraHolder cameraHolder, GameWorld world, GameData data, EventTracker tracker, Language language,
            TileCache tiles, Palette palette, ShaderProgram shader, ServerInfo serverInfo) {
        this.cameraHolder = cameraHolder;
        this.world = world;
        this.data = data;
        this.shader = shader;
        failed = !shader.isCompiled();
    }

    public CameraHolder getCameraHolder() {
        return cameraHolder;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Muting remembers the state before it, which restore brings back.
     */
    public void setMuted(boolean muted) {
        mutedBefore = this.muted;
        this.muted = muted;
    }

    public void restore() {
        muted = mutedBefore;
    }

    /**
     * Stops every sound of the world for good.
     */
    public void stop() {
        muted = true;
        mutedBefore = true;
    }

    public boolean hasFailed() {
        return failed;
    }

    public void clearFailure() {
        failed = false;
    }
}
