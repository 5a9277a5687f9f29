/*
 * Bundles the world's subsystems so that screens can reach all of them through one object. Every
 * reference is set once in the constructor and is afterwards only read through getters. Each
 * context creates its own SessionState.
 */
package app.world;

import app.client.TileCache;

import game.render.CameraHolder;

import app.data.GameData;

import app.screens.SessionState;

public class GameContext {
	
    /**
     * This field holds the GameWorld that getGame returns.
     */
    private final GameWorld camera;
    private final WorldUpdater world;
    private final WorldStage stage;
    private final CameraController cameraController;
    private final WorldInput overlay;
    private final ScreenEffects screen;
    private final BossAnnouncer bossAnnouncer;
    /**
     * GameContextHolder disposes of this WorldRenderer when this context is replaced or cleared.
     */
    private final WorldRenderer soundPlayer;
    private final GameData assets;
    private final CameraHolder timer;
    private final TileCache settings;
    /**
     * Created together with the context, so a new context starts with a new session state instead
     * of sharing the old one.
     */
    private final SessionState sessionState = new SessionState();

    public GameContext(GameWorld camera, WorldUpdater world, WorldStage stage, CameraController cameraController, WorldInput overlay, ScreenEffects screen, BossAnnouncer bossAnnouncer, WorldRenderer soundPlayer, GameData assets, CameraHolder timer, TileCache settings) {
        this.camera = camera;
        this.world = world;
        this.stage = stage;
        this.cameraController = cameraController;
        this.overlay = overlay;
        this.screen = screen;
        this.bossAnnouncer = bossAnnouncer;
        this.soundPlayer = soundPlayer;
        this.assets = assets;
        this.timer = timer;
        this.settings = settings;
    }

    /**
     * The state of the stream session that this world is watched through.
     */
    public SessionState getSessionState() {
        return sessionState;
    }

    public CameraController getCameraController() {
        return cameraController;
    }

    /**
     * Returns the GameData passed to the constructor as assets.
     */
    public GameData getSession() {
        return assets;
    }

    public BossAnnouncer getBossAnnouncer() {
        return bossAnnouncer;
    }

    public WorldRenderer getSoundPlayer() {
        return soundPlayer;
    }

    public WorldInput getOverlay() {
        return overlay;
    }
    
    public TileCache getSettings() {
    	return this.settings;
    }

    public ScreenEffects getScreen() {
        return screen;
    }

    public GameWorld getGame() {
        return camera;
    }

    public WorldUpdater getWorld() {
        return world;
    }

    public WorldStage getStage() {
        return stage;
    }
    
    public CameraHolder getTimer() {
    	return this.timer;
    }

}
