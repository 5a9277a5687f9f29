/*
 * Base for screens built on three scene2d stages (background, UI and overlay) plus shared Assets.
 * show installs an input multiplexer over the stages, calls the subclass's initialize and creates
 * the fade actor and focus handler. render updates those two and then draws all stages, so show
 * must run before render. Subclasses request a screen change with setNextScreen, and
 * hasNextScreen/getNextScreen expose that request to the code driving the screens. advanceFrame
 * feeds update2 the seconds elapsed since startTimer.
 */
package app.screens;

import app.assets.Assets;
import app.core.KeyboardFocusHandler;
import app.scene.SceneBackground;
import app.stages.DefaultStageSet;
import app.stages.StageConfig;
import app.stages.StageSet;
import app.ui.StageSizing;
import app.util.Clock;
import app.widgets.FadeActor;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public abstract class BaseScreen {
    final Stage backgroundStage;
    final Stage uiStage;
    final Stage overlayStage;
    final Assets assets;
    private final boolean useFadeIn;
    private final Clock timer;
    private final Random random;
    private long startTime;
    private boolean shown;
    private Class<? extends BaseScreen> nextScreen;
    private FadeActor fadeOverlay;
    private KeyboardFocusHandler loadingOverlay;

    /**
     * useFadeIn decides whether show adds the fade actor to the background stage.
     */
    BaseScreen(Assets assets, StageSet stages, boolean useFadeIn) {
        backgroundStage = stages.getBackground();
        uiStage = stages.getUi();
        overlayStage = stages.getOverlay();
        this.assets = assets;
        this.useFadeIn = useFadeIn;
        timer = new Clock();
        random = new Random();
    }

    BaseScreen(Assets assets, StageConfig config) {
        // Fade-in is turned on for every platform except desktop.
        this(assets, new DefaultStageSet(config), Gdx.app.getType() != Application.ApplicationType.Desktop);
    }

    public SceneBackground createInitialState() {
        // Picks variant 0 or 1 of the main_menu background at random; subclasses may override
        // this, and GameScreen returns null.
        int variant = random.nextInt(2);
        return new SceneBackground("main_menu", variant);
    }

    private void resizeStage(Stage stage, int width, int height, boolean safeArea) {
        // Passing true re-centres each stage's camera on the new viewport.
        stage.getViewport().update(width, height, true);
        StageSizing.applyToStage(safeArea, stage);
    }

    private void drawStage(Stage stage) {
        // Each stage has its own viewport, so it is applied before acting and drawing.
        stage.getViewport().apply();
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();
    }

    public boolean isFinished() {
        return assets.isFinished();
    }

    public void show() {
        Input input = Gdx.input;

        // The overlay stage gets events first, then the background stage, then the UI stage; the
        // multiplexer stops at the first processor that handles an event.
        InputProcessor[] processors = new InputProcessor[3];
        processors[0] = overlayStage;
        processors[1] = backgroundStage;
        processors[2] = uiStage;
        InputMultiplexer multiplexer = new InputMultiplexer(processors);
        input.setInputProcessor(multiplexer);
        // initialize runs after the multiplexer is set, so a subclass can read it back and wrap
        // it, as GameScreen does.
        initialize();
        fadeOverlay = new FadeActor(assets);
        if (useFadeIn) {
            backgroundStage.addActor(fadeOverlay);
        }

        loadingOverlay = new KeyboardFocusHandler(backgroundStage);
        shown = true;
    }

    public void dispose() {
        backgroundStage.dispose();
        uiStage.dispose();
        overlayStage.dispose();
        KeyboardFocusHandler focusHandler = loadingOverlay;
        // loadingOverlay is only set in show, so it is null if the screen was never shown.
        if (focusHandler != null) {
            focusHandler.update();
        }
    }

    public void setNextScreen(Class<? extends BaseScreen> nextScreen) {
        this.nextScreen = nextScreen;
    }

    public Stage getOverlayStage() {
        return overlayStage;
    }

    public Class<? extends BaseScreen> getNextScreen() {
        return nextScreen;
    }

    public Stage getUiStage() {
        return uiStage;
    }

    public Stage getBackgroundStage() {
        return backgroundStage;
    }

    public boolean isShown() {
        return shown;
    }

    public boolean hasNextScreen() {
        return nextScreen != null;
    }

    public void startTimer() {
        startTime = timer.nanoTime();
    }

    public void render() {
        fadeOverlay.update();
        loadingOverlay.update();
        // Stages draw in this order, so the overlay stage ends up on top of the other two.
        drawStage(uiStage);
        drawStage(backgroundStage);
        drawStage(overlayStage);
    }

    public void onHide() {
    }

    public void resize(int width, int height, boolean safeArea) {
        resizeStage(backgroundStage, width, height, safeArea);
        resizeStage(uiStage, width, height, safeArea);
        resizeStage(overlayStage, width, height, safeArea);
    }

    abstract void initialize();

    public void advanceFrame() {
        // The elapsed time counts from the last startTimer call, not from the previous frame. It
        // is cut to whole milliseconds before being turned into seconds: 1,500,300,000 ns becomes
        // 1500 ms, then 1.5f.
        long now = timer.nanoTime();
        long start = startTime;
        long elapsed = now - start;
        long deltaMillis = TimeUnit.NANOSECONDS.toMillis(elapsed);
        update2(deltaMillis / 1000.0F);
    }

    /**
     * No-op by default; subclasses override it to run logic with the seconds passed from
     * advanceFrame.
     */
    void update2(float delta) {
    }
}
