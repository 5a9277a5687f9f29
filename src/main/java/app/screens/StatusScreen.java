/*
 * Runs a screen over the game world that polls the server channel each frame and hands off to
 * GameSessionScreen. The hand-off happens once the game has a server id, or when two frames in a
 * row report a connection error. Each render updates UI scale and volume and drains queued server
 * events into a MessageDispatcher. When the world reports a pending server id, the screen also
 * sends a status update. The view is a map panel under a column of menu and player flags. On
 * dispose the world is reset only if it holds neither hero nor timer state.
 */
package app.screens;

import app.context.WidgetContext;

import app.core.SessionResetter;
import app.core.StatRefresher;

import app.client.GameSettings;
import app.client.ProtoTypeLabelLoader;

import app.messages.GameMessages;

import app.stages.StageConfig;

import app.net.ResponseChannel;

import app.assets.Assets;

import app.scene.SceneBackground;

import app.ui2.MapInputPanel;
import app.ui2.MenuPanel;
import app.ui2.PlayerFlagsWidget;

import app.util.LocalizedStrings;

import app.world.GameContext;
import app.world.GameWorld;
import app.world.MessageDispatcher;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import core.EventBus;

public class StatusScreen extends BaseScreen {
    private final GameContext gameContext;
    private final GameSettings settings;
    private final ResponseChannel channel;
    private final WidgetContext widgetContext;
    private final MessageDispatcher dispatcher;
    /** The windows that the menu opens over the watched world. */
    private final EventBus windows;

    private PlayerFlagsWidget flagsWidget;
    private MenuPanel menuPanel;
    private MapInputPanel mapPanel;
    /**
     * True when the previous refreshStatus call saw a channel error, so a single failed frame does
     * not leave the screen.
     */
    private boolean hadError;

    public StatusScreen(Assets assets, StageConfig sharedState, ScreenContext screenFactory) {
        super(assets, sharedState);
        this.gameContext = screenFactory.getSaves().get();
        this.settings = screenFactory.getRenderer();
        this.channel = screenFactory.getScreenFactory().getConnection();
        this.widgetContext = new WidgetContext(backgroundStage, uiStage, screenFactory.getSettings().getSharing());
        LocalizedStrings strings = new LocalizedStrings(assets, "Status");
        ProtoTypeLabelLoader labels = new ProtoTypeLabelLoader(assets);
        this.dispatcher = new MessageDispatcher(gameContext.getGame(), strings,
                labels, gameContext.getSession(), gameContext.getSettings());
        this.windows = new EventBus(screenFactory.getSettings().getPlatform(), gameContext.getGame(), settings);
        windows.setStage(uiStage);
    }

    private void refreshStatus() {
        // update runs first, so poll can return events received since the last frame.
        channel.update();
        // Hand queued events to the dispatcher until it stops accepting them
        GameMessages.ServerEvent message;
        // Because this is a do-while, poll runs at least once per call, even when no events are
        // queued.
        do {
            message = channel.poll();
        } while (dispatcher.handlePacket(message));
        // A server id set by pushStatusUpdate earlier in the same render is already visible here,
        // so the switch happens in that same frame.
        if (gameContext.getGame().getServerId() != null) {
            setNextScreen(GameSessionScreen.class);
        } else {
            Exception error = channel.getError();
            // Leave the screen after two consecutive connection errors
            if (error != null && hadError) {
                setNextScreen(GameSessionScreen.class);
            }
            // Example: error then error leaves on the second frame, while error, clean, error
            // never leaves, because the clean frame resets the flag.
            hadError = error != null;
        }
    }

    /**
     * Called from render, and on non-desktop platforms also from update2.
     */
    private void updateSimulation(float delta) {
        StatRefresher.applyUiScale(gameContext, delta);
        StatRefresher.applyVolume(gameContext, delta);
        pushStatusUpdate();
    }

    /**
     * Sends the world's pending server id to the server and records it on the game; when no id is
     * pending, nothing is sent and the game is left unchanged.
     */
    private void pushStatusUpdate() {
        String serverId = gameContext.getWorld().getPendingServerId();
        if (serverId == null) {
            return;
        }
        channel.send(GameMessages.ClientEvent.newBuilder()
                .setStatusUpdate(GameMessages.StatusUpdate.newBuilder()
                        .setServerId(serverId))
                .build());
        gameContext.getGame().setServerId(serverId);
    }

    @Override
    public void dispose() {
        super.dispose();
        GameWorld world = gameContext.getGame();
        // The world is reset only when both hero state and timer state are null; if either one is
        // present, it is left as is.
        if (world.getHeroState() == null && world.getTimerState() == null) {
            SessionResetter.resetWorld(gameContext);
        }
    }

    @Override
    public SceneBackground createInitialState() {
        return null;
    }

    @Override
    void initialize() {
        GameWorld world = gameContext.getGame();
        // This local assets is the session's GameData, separate from the screen's this.assets, and
        // both go into the context builder.
        app.data.GameData assets = gameContext.getSession();
        // app.context.GameContext is a different type from the gameContext field; it bundles what
        // the three widgets below share, including the channel and the window bus.
        app.context.GameContext context = new app.context.GameContext()
                .setGame(world).setAssets(this.assets).setSession(assets).setSettings(settings)
                .setWidgetContext(widgetContext).setChannel(channel).setEventBus(windows).setStage(uiStage);
        flagsWidget = new PlayerFlagsWidget (context, uiStage, backgroundStage);
        menuPanel = new MenuPanel(context, uiStage, backgroundStage);
        mapPanel = new MapInputPanel(context, uiStage, backgroundStage, gameContext.getTimer());

        Table left = new Table();
        left.add(menuPanel.getActor()).expandY().top();
        left.add(flagsWidget.getActor()).expandY().top();

        Table table = new Table();
        table.add(left).growY().expandX().left();

        // The map panel goes in first, so it lies beneath the left-aligned table in the stack,
        // which fills the stage.
        Stack stack = new Stack();
        stack.setFillParent(true);
        stack.add(mapPanel.getActor());
        stack.add(table);
        uiStage.addActor(stack);
    }

    @Override
    public void render() {
        // Uses the raw delta, which is the unsmoothed frame time.
        float delta = Gdx.graphics.getRawDeltaTime();
        updateSimulation(delta);
        refreshStatus();
        flagsWidget.update();
        menuPanel.refreshButtons();
        mapPanel.onReset();
        windows.update();
        gameContext.getSoundPlayer().update();
        gameContext.getSoundPlayer().cleanup();
        // The parent render runs last, so what is drawn reflects the updates made above in this
        // frame.
        super.render();
    }

    @Override
    void update2(float delta) {
        super.update2(delta);
        // On desktop this returns early, which leaves render as the only caller of
        // updateSimulation there.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            return;
        }
        updateSimulation(delta);
    }
}
