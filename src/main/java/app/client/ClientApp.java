package app.client;

import app.assets.Assets;
import app.assets.GameModule;
import app.config.AppConfig;
import app.context.RenderContext;
import app.media.MediaProvider;
import app.net.ChannelWriter;
import app.net.RequestQueue;
import app.net.ServerConnector;
import app.scene.SettingsStore;
import app.screens.BaseScreen;
import app.screens.LoadingScreen;
import app.screens.ScreenContext;
import app.session.SessionStore;
import app.stages.StageConfig;
import app.timing.FrameClock;
import app.ui.ActionCanceller;
import app.ui.GearFactory;
import app.world.GameContextHolder;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import launcher.LauncherConfigBuilder;

/**
 * The game. Owns the assets, the stage config and the services that the screens share, shows one
 * screen at a time, and opens the screen that the current one asks for. LoadingScreen comes first.
 */
public class ClientApp implements ApplicationListener {

    private LauncherConfigBuilder services;
    private Assets assets;
    private StageConfig stageConfig;
    private ScreenContext context;
    private ActionCanceller canceller;
    private BaseScreen screen;

    /**
     * Takes the launcher's services; called before create.
     */
    public void setServices(LauncherConfigBuilder services) {
        this.services = services;
    }

    @Override
    public void create() {
        GameSettings settings = new GameSettings(Gdx.app.getPreferences("settings"));
        GameModule module = new GameModule();
        assets = module.createAssets();
        module.load(assets, settings.getLanguage());
        stageConfig = new StageConfig(new SpriteBatch(), new RenderContext(), new ScreenViewport());
        stageConfig.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);

        ServerConnector accountServer = new ServerConnector();
        RequestQueue worldServer = new RequestQueue();
        ChannelWriter streamServer = new ChannelWriter();
        context = new ScreenContext()
                .setInput(accountServer)
                .setAudio(worldServer)
                .setScreenFactory(streamServer)
                .setStore(new SessionStore())
                .setSaves(new GameContextHolder())
                .setNetwork(new MediaProvider())
                .setRenderer(settings)
                .setClock(new FrameClock())
                .setConfig(new SettingsStore())
                .setSettings(new AppConfig(services));
        canceller = new ActionCanceller(accountServer, worldServer, streamServer);
        open(LoadingScreen.class);
    }

    /**
     * The old screen is disposed before the new one is created. A new screen is shown once its
     * assets are loaded; until then it draws the loading progress.
     */
    private void open(Class<? extends BaseScreen> type) {
        canceller.cancelActionsFor(type);
        if (screen != null) {
            screen.dispose();
        }
        screen = GearFactory.createGear(type, assets, stageConfig, context);
        screen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
    }

    @Override
    public void render() {
        if (screen.hasNextScreen()) {
            open(screen.getNextScreen());
        }
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (!screen.isShown()) {
            assets.update();
            if (!screen.isFinished()) {
                screen.onHide();
                return;
            }
            screen.show();
        }
        screen.render();
    }

    @Override
    public void resize(int width, int height) {
        stageConfig.getViewport().update(width, height, true);
        screen.resize(width, height, true);
    }

    /**
     * The time spent paused is handed to the screen on resume.
     */
    @Override
    public void pause() {
        screen.startTimer();
    }

    @Override
    public void resume() {
        screen.advanceFrame();
    }

    @Override
    public void dispose() {
        screen.dispose();
        assets.dispose();
        stageConfig.getBatch().dispose();
    }
}
