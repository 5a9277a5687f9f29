package app.world;

import app.client.TileCache;

import game.render.CameraHolder;

import resources.GameAssets;

/**
 * Bundles the shared world services so they can be passed around as one object. Every reference is
 * set once in the constructor and never replaced.
 */
public class GameContext {
	
    private final GameWorld camera;
    private final WorldUpdater world;
    private final Stage stage;
    private final CameraController cameraController;
    private final Overlay overlay;
    private final Screen screen;
    private final BossAnnouncer bossAnnouncer;
    private final SoundPlayer soundPlayer;
    private final GameAssets assets;
    private final CameraHolder timer;
    private final TileCache settings;

    public GameContext(GameWorld camera, WorldUpdater world, Stage stage, CameraController cameraController, Overlay overlay, Screen screen, BossAnnouncer bossAnnouncer, SoundPlayer soundPlayer, GameAssets assets, CameraHolder timer, TileCache settings) {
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

    public CameraController getCameraController() {
        return cameraController;
    }

    public GameAssets getAssets() {
        return assets;
    }

    public BossAnnouncer getBossAnnouncer() {
        return bossAnnouncer;
    }

    public SoundPlayer getSoundPlayer() {
        return soundPlayer;
    }

    public Overlay getOverlay() {
        return overlay;
    }
    
    public TileCache getSettings() {
    	return this.settings;
    }

    public Screen getScreen() {
        return screen;
    }

    /**
     * Returns the GameWorld passed as the first constructor argument, which is kept in the field
     * named camera.
     */
    public GameWorld getGame() {
        return camera;
    }

    public WorldUpdater getWorld() {
        return world;
    }

    public Stage getStage() {
        return stage;
    }
    
    public CameraHolder getTimer() {
    	return this.timer;
    }

}
