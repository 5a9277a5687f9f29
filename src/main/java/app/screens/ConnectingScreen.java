/*
 * Shows a connecting dialog over a character portrait. On each frame it asks the subclass hooks
 * for a state code, a pending server message and a connection error, and it stops at the first one
 * that reports it handled something. When a subclass passes a character and a world snapshot to
 * enterWorld, the screen builds a GameWorld with its updater, renderer, camera, input and effects.
 * It copies the client's display settings and hotkeys into the world, stores the resulting
 * GameContext in the shared holder and moves to the subclass's target screen.
 */
package app.screens;

import app.session.AccountSession;
import app.analytics.Analytics;
import app.assets.FontSetup;
import notifications.BoostSettings;
import app.boost.BoostStateSync;
import app.client.AnimationFrames;
import app.world.AttackerFactory;
import app.client.DeathType;
import app.client.GameSettings;
import app.client.ScreenSize;
import app.client.TileCache;
import app.client.ServerInfo;
import app.context.RenderContext;
import app.stages.StageConfig;
import app.timing.FrameClock;
import app.core.OnlineStatusUpdater;
import app.media.MediaProvider;
import app.data.GameData;
import app.entity.Attacker;
import app.entity.Entity;
import app.graphics.Palette;
import proto.HotkeyData;
import app.proto.ServerProto.WorldSnapshot;
import app.proto.PaymentTypeInfo.CharacterInfo;
import app.assets.Assets;
import app.state.HotkeyState;
import app.world.WorldConfig;
import app.scene.SettingsStore;
import app.ui.CharacterPortrait;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.util.Clock;
import app.util.EventTracker;
import app.util.Language;
import app.util.LocalizedStrings;
import app.world.WorldStage;
import app.world.BossAnnouncer;
import app.world.CameraController;
import app.world.GameContext;
import app.world.GameContextHolder;
import app.world.GameWorld;
import app.world.ScreenEffects;
import app.world.WorldInput;
import app.world.WorldRenderer;
import app.world.WorldUpdater;

import game.render.CameraBinder;
import game.render.CameraHolder;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.github.tommyettinger.textra.Font;

abstract class ConnectingScreen extends BaseScreen {
    private final RenderContext gameContext;
    private final Viewport viewport;
    private final AccountSession account;
    private final GameSettings gameData;
    private final BoostSettings mapData;
    private final GameContextHolder sessionHolder;
    private final MediaProvider assetContext;
    private final SettingsStore spriteFactory;
    private final Analytics analytics;
    private final FrameClock inputManager;
    private final Clock options;
    /**
     * Created in initialize. showReconnect swaps its content for the error view, so initialize has
     * to run before a connection error is shown.
     */
    private AppDialog dialog;
    /**
     * Latched flag: once any check in render returns true it stays true, and the || chain in
     * render skips every later check on all following frames.
     */
    private boolean needsReconnect;

    public ConnectingScreen(Assets assets, StageConfig context, ScreenContext component) {
        super(assets, context);
        gameContext = context.getRenderContext();
        viewport = context.getViewport();
        account = component.getStore().get();
        gameData = component.getRenderer();
        mapData = component.getSettings().getBoostSettings();
        sessionHolder = component.getSaves();
        assetContext = component.getNetwork();
        spriteFactory = component.getConfig();
        analytics = component.getSettings().getAnalytics();
        inputManager = component.getClock();
        options = new Clock();
    }

    /**
     * Returns false while the subclass reports no error. Otherwise it replaces the connecting
     * message with the error table, a reconnect button only when canReconnect allows it, and a
     * close button that leads to EntranceScreen. Returning true latches needsReconnect, so this
     * rebuild happens once and not on every frame.
     */
    private boolean showReconnect() {
        Exception error = getError();
        if (error == null) {
            return false;
        }
        LocalizedStrings strings = new LocalizedStrings(assets, "Connecting");
        Skin skin = assets.getSkin();
        Actor reconnectButton = ButtonFactory.makeBigButton(strings.get("reconnect"), skin);
        reconnectButton.setName("reconnectButton");
        Actor closeButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
        closeButton.setName("closeButton");
        Table errorTable = ConnectionStatusDialogs.buildErrorTable(assets, error);
        Table contentTable = dialog.getUpdatedContentTable();
        contentTable.clearChildren();
        contentTable.add(errorTable).row();
        if (canReconnect()) {
            contentTable.add(reconnectButton).padTop(4.0F).row();
        }
        contentTable.add(closeButton).padTop(4.0F).row();
        reconnectButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                reconnect();
            }
        });
        closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(EntranceScreen.class);
            }
        });
        return true;
    }

    /**
     * Loads one effect per DeathType in declaration order, so an effect's position in the array
     * equals its type's ordinal. For ordinal 2 the path is "particles/particles_2.p".
     */
    private void loadParticles(GameWorld world) {
        Array<ParticleEffect> effects = new Array<ParticleEffect>();
        for (DeathType type : DeathType.values()) {
            String path = "particles/particles_" + type.ordinal() + ".p";
            effects.add(assets.get(path));
        }
        world.getParticles().setParticleEffects(effects);
    }

    /**
     * Pushes the character's server and the client language into the boost settings.
     */
    private void updateMapData(CharacterInfo character) {
        BoostStateSync.applyCharacter(character.getServer(), gameData, mapData);
        BoostStateSync.applyLanguage(gameData.getLanguage(), mapData);
    }

    /**
     * Any target other than getNextScreen3() or ConnectScreen drops the stored GameContext, so a
     * world built by enterWorld survives only those two hand-offs. For example,
     * WorldLoginScreen.reconnect targets WorldLoginScreen itself, which clears the holder.
     */
    @Override
    public void setNextScreen(Class<? extends BaseScreen> screen) {
        super.setNextScreen(screen);
        if (screen != getNextScreen3() && screen != ConnectScreen.class) {
            sessionHolder.set(null);
        }
    }

    /**
     * Adds a full-screen stack holding the character portrait to the background stage, then shows
     * the dialog with the "connecting" text that showReconnect may later replace.
     */
    @Override
    void initialize() {
        LocalizedStrings strings = new LocalizedStrings(assets, "Connecting");
        Stack stack = new Stack();
        stack.setFillParent(true);
        stack.add(new CharacterPortrait(assets, gameData, inputManager));
        backgroundStage.addActor(stack);
        Skin skin = assets.getSkin();
        dialog = new AppDialog(strings.get("title"), skin, "noStageBackground");
        dialog.text(new Label(strings.get("connecting"), skin, "small"));
        dialog.show(backgroundStage);
    }

    /**
     * The checks run in a fixed order: state code, then a queued message, then a connection error.
     * checkGameState is consulted only while the holder contains a GameContext, because the
     * subclasses read that context without a null check.
     */
    @Override
    public void render() {
        super.render();
        GameContext worldContext = sessionHolder.get();
        if (worldContext != null) {
            needsReconnect = needsReconnect || checkGameState();
        }
        needsReconnect = needsReconnect || checkPendingEvent();
        needsReconnect = needsReconnect || showReconnect();
    }

    /**
     * The player entity is animated with the game definitions, attackers come from the snapshot's
     * combat list, and the world records the character's server id and the account email.
     */
    protected void enterWorld(CharacterInfo character, WorldSnapshot snapshot) {
        GameData context = assetContext.get();
        GameData.Definitions registry = context.definitions();
        Entity entity = AnimationFrames.createAnimator(snapshot.getPlayerEntity(), registry);
        Array<Attacker> attackers = AttackerFactory.createAttackers(snapshot.getCombat().getAttackersList(), context);
        GameWorld world = new GameWorld(snapshot, character.getServerId(), account.getEmail(), entity, attackers);
        OnlineStatusUpdater onlineStatusUpdater = new OnlineStatusUpdater(world, gameData);
        onlineStatusUpdater.ensureVisible();
        // Each of the following lines copies one client setting from gameData into either the
        // world config or the player state. A new display option takes effect on entry only if it
        // is copied here.
        WorldConfig config = world.getConfig();
        config.setDrawPetsHealthBars(gameData.isDrawPetsHealthBars());
        config.setAbbreviateNumberEffects(gameData.isAbbreviateNumberEffects());
        world.getPlayerState().setGoldenEffect(gameData.isShowGoldenEffect());
        config.setReceivingExperienceEffect(gameData.isReceivingExperienceEffectEnabled());
        config.setDamageVignette(gameData.isDamageVignetteEnabled());
        config.setMovementSmoke(gameData.isMovementSmokeEnabled());
        config.setCreatureShadows(gameData.isCreatureShadowsEnabled());
        config.setAttackAnimations(gameData.isAttackAnimationsEnabled());
        config.setDamagedEffect(gameData.isDamagedEffectEnabled());
        config.setLightEffects(gameData.isLightEffectsEnabled());
        config.setStaticCamera(gameData.isStaticCameraEnabled());
        world.getPlayerState().setWeatherEffects(gameData.isWeatherEffectsEnabled());
        world.getPlayerState().setRoofs(gameData.isShowRoofs());
        config.setMovementIndicator(gameData.isMovementIndicatorEnabled());
        world.getPlayerState().setCooldowns(gameData.isShowCooldowns());
        config.setMovementBlur(gameData.isMovementBlurEnabled());
        config.setTeleportEffect(gameData.isTeleportEffectEnabled());
        config.setPlayerGuidingArrow(gameData.isShowPlayerGuidingArrow());
        config.setNotifyIgnoredPlayers(gameData.isNotifyIgnoredPlayersMessages());
        config.setNameVisible(gameData.isSimplifiedGame());
        world.setPanelLayout(gameData.getWidgetsViewportSize());
        world.setLastTickTime(options.now());
        loadParticles(world);
        // The hotkey profile is chosen by character name and the selected hotkey index. Its
        // bindings and groups are appended to the world's hotkey state in profile order.
        int hotkeyIndex = gameData.getHotkeysIndex();
        HotkeyData.HotkeyProfile profile = gameData.getHotkeySlot(character.getName(), hotkeyIndex);
        HotkeyState hotkeys = world.getRules();
        for (HotkeyData.HotkeyBinding binding : profile.getBindingsList()) {
            hotkeys.getBindings().add(binding);
        }
        for (HotkeyData.HotkeyGroup group : profile.getGroupsList()) {
            hotkeys.getGroups().add(group);
        }
        world.setComboCount(gameData.getLeftPaddingPx(viewport));
        world.setScore(gameData.getRightPaddingPx(viewport));
        // The camera holder is bound with the zoom setting and the subclass's getErrorCode value.
        // The same holder is then shared by the renderer, the input handler and the GameContext.
        CameraHolder cameraHolder = new CameraHolder(gameContext);
        CameraBinder.bind(cameraHolder, gameData.isZoomEnabled(), getErrorCode());
        world.setOverlayLayout(gameData.getOverlayWidgetsViewportSize());
        boolean useBigFont = gameData.isUseBiggerMapFont();
        EventTracker tracker = new EventTracker();
        Language language = gameData.getLanguage();
        // A single TileCache is shared by the updater, the world stage and the renderer.
        TileCache tileCache = new TileCache();
        WorldUpdater updater = new WorldUpdater(world, context, tileCache);
        WorldStage spawner = new WorldStage(world, context, tileCache);
        CameraController cameraController = new CameraController(gameContext, world);
        // A large map font selects "map30". Otherwise "map21" is used.
        Font font = FontSetup.ensureFonts(assets, context.sprites().getEmojis()).getFont(useBigFont ? "map30" : "map21");
        Palette palette = new Palette();
        ShaderProgram shader = assets.get("shaders/colorful.shader", ShaderProgram.class);
        ServerInfo serverInfo = assets.get("server", ServerInfo.class);
        WorldRenderer renderer = new WorldRenderer(cameraHolder, world, context, tracker, language, tileCache, palette, shader, serverInfo);
        renderer.setFont(font);
        renderer.resize(ScreenSize.width(), ScreenSize.height());
        WorldInput worldInput = new WorldInput(world, cameraHolder);
        ScreenEffects sceneController = new ScreenEffects(world, context);
        BossAnnouncer announcer = new BossAnnouncer(spriteFactory, world, context);
        GameContext gameWorldContext = new GameContext(world, updater, spawner, cameraController, worldInput, sceneController,
                announcer, renderer, context, cameraHolder, tileCache);
        // The context is stored before the setNextScreen call below. Because that call targets
        // getNextScreen3(), the override keeps the context, and GameSessionScreen.applyUpdate
        // reads it right after this method returns.
        sessionHolder.set(gameWorldContext);
        // Sent as a string, so experiment group 3 becomes "3".
        analytics.setProperty("experiment_group_id", Integer.toString(world.getExperimentGroup()));
        updateMapData(character);
        setNextScreen(getNextScreen3());
    }

    /**
     * Called each frame only while the holder is non-null. It returns true when a state code was
     * handled.
     */
    protected abstract boolean checkGameState();

    /**
     * Returns true when a received message was handled in a way that should stop further checks.
     */
    protected abstract boolean checkPendingEvent();

    protected abstract void reconnect();

    protected abstract boolean canReconnect();

    /**
     * The screen that enterWorld moves to, and the only target besides ConnectScreen for which
     * setNextScreen keeps the holder.
     */
    protected abstract Class<? extends BaseScreen> getNextScreen3();

    protected abstract Exception getError();

    /**
     * Passed as the third argument of CameraBinder.bind in enterWorld.
     */
    protected abstract int getErrorCode();
}
