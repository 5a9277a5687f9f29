package app.context;

import adhost.AdHost;

import advertising.AdManager;

import app.analytics.Analytics;
import app.assets.Assets;
import app.client.GameSettings;
import app.client.ImageShareHandler;
import app.data.GameData;
import app.data.MapData;
import app.music.MusicSet;
import app.net.ActionQueue;
import app.media.ScreenshotFiles;
import app.net.ResponseChannel;
import app.entity.PlayerProfile;
import app.platform.PromptService;
import app.scene.SettingsStore;
import app.session.AccountSession;
import app.state.HoldState;
import app.state.WalkAction;
import app.util.Platform;
import app.world.GameWorld;
import app.world.ViewState;
import app.world.WorldRenderer;

import com.badlogic.gdx.scenes.scene2d.Stage;

import core.EventBus;

import game.DialogSlot;

import notifications.BoostSettings;

/**
 * What the HUD panels and the game windows work with: the world, the assets, the settings, the
 * connection, the windows and the platform services. The game screen builds one with its setters;
 * the watch screen builds one with the few parts it has.
 */
public class GameContext {
    private final WindowRegistry windows = new WindowRegistry();
    private Platform platform;
    private GameWorld world;
    private Assets assets;
    private GameSettings settings;
    private GameData data;
    private ParticleLayer particles;
    private AdManager adManager;
    private ActionQueue actionQueue;
    private AdHost ads;
    private MusicSet music;
    private WorldRenderer renderer;
    private ImageShareHandler sharing;
    private PromptService reviews;
    private Analytics analytics;
    private Stage stage;
    private EventBus eventBus;
    private WidgetContext widgetContext;
    private ResponseChannel channel;
    private BoostSettings boostSettings;
    private SettingsStore settingsStore;
    private AccountSession account;

    public WindowRegistry getWindows() {
        return windows;
    }

    public Platform getPlatform() {
        return platform;
    }

    public GameContext setPlatform(Platform platform) {
        this.platform = platform;
        return this;
    }

    public GameWorld getWorld() {
        return world;
    }

    public GameContext setGame(GameWorld world) {
        this.world = world;
        return this;
    }

    public Assets getAssets() {
        return assets;
    }

    public GameContext setAssets(Assets assets) {
        this.assets = assets;
        return this;
    }

    public GameSettings getSettings() {
        return settings;
    }

    public GameContext setSettings(GameSettings settings) {
        this.settings = settings;
        return this;
    }

    /**
     * The static game data: definitions, sprites, sounds.
     */
    public GameData getData() {
        return data;
    }

    /**
     * The data files of the game data.
     */
    public GameData.Definitions getDefinitions() {
        return data.definitions();
    }

    /**
     * The maps of the game data.
     */
    public MapData getMaps() {
        return data.definitions().getMaps();
    }

    public GameContext setSession(GameData data) {
        this.data = data;
        return this;
    }

    public ParticleLayer getParticles() {
        return particles;
    }

    public GameContext setParticles(ParticleLayer particles) {
        this.particles = particles;
        return this;
    }

    /**
     * The payment store.
     */
    public AdManager getAdManager() {
        return adManager;
    }

    public GameContext setPurchases(AdManager adManager) {
        this.adManager = adManager;
        return this;
    }

    public ActionQueue getActionQueue() {
        return actionQueue;
    }

    public GameContext setConnection(ActionQueue actionQueue) {
        this.actionQueue = actionQueue;
        return this;
    }

    /**
     * The rewarded and the interstitial ads.
     */
    public AdHost getAds() {
        return ads;
    }

    public GameContext setAds(AdHost ads) {
        this.ads = ads;
        return this;
    }

    public MusicSet getMusic() {
        return music;
    }

    public GameContext setMusic(MusicSet music) {
        this.music = music;
        return this;
    }

    public WorldRenderer getRenderer() {
        return renderer;
    }

    public GameContext setNotifications(WorldRenderer renderer) {
        this.renderer = renderer;
        return this;
    }

    public ImageShareHandler getSharing() {
        return sharing;
    }

    public GameContext setSharing(ImageShareHandler sharing) {
        this.sharing = sharing;
        return this;
    }

    public PromptService getReviews() {
        return reviews;
    }

    public GameContext setReviews(PromptService reviews) {
        this.reviews = reviews;
        return this;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public GameContext setAnalytics(Analytics analytics) {
        this.analytics = analytics;
        return this;
    }

    /**
     * The push notification topics the player follows.
     */
    public BoostSettings getBoostSettings() {
        return boostSettings;
    }

    public GameContext setBoostSettings(BoostSettings boostSettings) {
        this.boostSettings = boostSettings;
        return this;
    }

    /**
     * The stage the game windows are shown on.
     */
    public Stage getStage() {
        return stage;
    }

    public GameContext setStage(Stage stage) {
        this.stage = stage;
        return this;
    }

    /**
     * Opens, closes and stacks the game windows.
     */
    public EventBus getEventBus() {
        return eventBus;
    }

    /**
     * The window host, where the first-run tutorial opens its dialogs.
     */
    public DialogSlot getDialogs() {
        return eventBus;
    }

    public GameContext setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
        return this;
    }

    public WidgetContext getWidgetContext() {
        return widgetContext;
    }

    public GameContext setWidgetContext(WidgetContext widgetContext) {
        this.widgetContext = widgetContext;
        return this;
    }

    /**
     * The stream connection of the watch screen; null in game.
     */
    public ResponseChannel getChannel() {
        return channel;
    }

    public GameContext setChannel(ResponseChannel channel) {
        this.channel = channel;
        return this;
    }

    /**
     * The audio settings and the announcer.
     */
    public SettingsStore getSettingsStore() {
        return settingsStore;
    }

    public GameContext setSettingsStore(SettingsStore settingsStore) {
        this.settingsStore = settingsStore;
        return this;
    }

    /**
     * The signed-in account; null where the screen has none.
     */
    public AccountSession getAccount() {
        return account;
    }

    public GameContext setAccount(AccountSession account) {
        this.account = account;
        return this;
    }

    public PlayerProfile getLocalPlayer() {
        return world.getPlayer();
    }

    /**
     * The space in pixels kept free at the left edge of the game view.
     */
    public int getLeftPadding() {
        return world.getComboCount();
    }

    public void setLeftPadding(int leftPadding) {
        world.setComboCount(leftPadding);
    }

    /**
     * The space in pixels kept free at the right edge of the game view.
     */
    public int getRightPadding() {
        return world.getScore();
    }

    public void setRightPadding(int rightPadding) {
        world.setScore(rightPadding);
    }

    /**
     * Marks the game view for a rebuild.
     */
    public void setViewState(ViewState viewState) {
        world.setTimerState(viewState);
    }

    /**
     * Sets the walk under way; null stops it.
     */
    public void setTarget(WalkAction target) {
        world.setWalkAction(target);
    }

    /**
     * What the player holds on a cell; an open tile screen lasts while it is held.
     */
    public HoldState getCache() {
        return world.getHoldState();
    }

    /**
     * The exchange of the held item.
     */
    public HoldState getExchange() {
        return world.getHoldState();
    }

    public int getScreenshotCount() {
        return ScreenshotFiles.listFiles().length;
    }
}
