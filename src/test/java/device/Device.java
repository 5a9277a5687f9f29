package device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.glutils.GLVersion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.Disableable;
import com.badlogic.gdx.utils.Array;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.proto.Body.Cell2;
import app.screens.GameScreen;
import app.screens.LoadingScreen;
import app.world.GameContext;
import renderer.StandInGL;

/**
 * The phone that the program runs on here. It starts the manifest's launcher activity under
 * Robolectric, sets the GL stand-in, drives the application listener frame by frame as the GL
 * thread would, and replays steps through the activity's input. After each step it tells the
 * visible actors of every stage of the current screen (the stages that take the input).
 *
 * <p>Steps, one a line; a line starting with # is a comment:
 * <pre>
 * tap NAME-OR-TEXT           taps the list row with that text, else the actor with that name,
 *                            else the one with that text
 * tap OUTER/INNER            taps the actor named INNER inside the one named OUTER, or inside the
 *                            window of OUTER when that is a field or other widget
 * type NAME TEXT             taps the field with that name and types TEXT into it
 * drag NAME-OR-TEXT DX DY    drags the actor by DX, DY screen pixels (y grows downwards)
 * press KEY                  presses the key named as in KeyEvent.KEYCODE_KEY (J, F12, SPACE...)
 * back                       presses the back key
 * wait N                     lets N frames pass
 * </pre>
 * Tests that extend {@link DeviceTest} call {@link #start()} and then {@link #step(String)}.
 */
public class Device {

    public static final int WIDTH = 800;
    public static final int HEIGHT = 480;
    /** How long the first screen may take to load its assets before the steps begin. */
    private static final long LOADING_MILLIS = 120_000;
    /** How long a step may wait for what the servers answer. */
    private static final long ANSWER_MILLIS = 20_000;

    private final AndroidApplication app;
    private final AndroidGraphics graphics;
    private final ApplicationListener listener;

    /**
     * Plays the steps file given as the only argument.
     */
    public static void main(String[] args) {
        System.setProperty("device.steps", args[0]);
        Result result = JUnitCore.runClasses(StepsRun.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Starts the launcher activity and the program in it, and draws frames until the loading screen
     * has handed on to the first screen that takes the input.
     */
    public static Device start() throws Exception {
        Device device = launch();
        device.awaitLoading();
        return device;
    }

    /**
     * Starts the launcher activity and the program in it, and draws the first frames until the
     * first screen shows.
     */
    public static Device launch() throws Exception {
        // A phone starts the program in a new process; Robolectric keeps the classes' statics from
        // the tests before, so the hotkeys' layout counter starts again as in a new process.
        Field nextSlot = Class.forName("app.ui.PopupLayout").getDeclaredField("nextSlot");
        nextSlot.setAccessible(true);
        nextSlot.setInt(null, 0);
        Context context = RuntimeEnvironment.getApplication();
        // the phone plays every sound and music file of the program as half a second of silence
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return new Device((AndroidApplication) Robolectric.buildActivity(launcher).setup().get());
    }

    /**
     * Draws frames until the loading screen has handed on to the next screen.
     */
    public void awaitLoading() throws ReflectiveOperationException {
        long end = System.currentTimeMillis() + LOADING_MILLIS;
        while (currentScreen() instanceof LoadingScreen && System.currentTimeMillis() < end) {
            frame();
        }
    }

    private Device(AndroidApplication app) throws Exception {
        this.app = app;
        graphics = (AndroidGraphics) app.getGraphics();
        GL30 gl = StandInGL.create();
        setGraphics("gl20", gl);
        setGraphics("glVersion", new GLVersion(Application.ApplicationType.Android, "OpenGL ES 2.0", "", ""));
        setGraphics("width", WIDTH);
        setGraphics("height", HEIGHT);
        setGraphics("deltaTime", 1 / 60f);
        Gdx.gl = gl;
        Gdx.gl20 = gl;
        listener = app.getApplicationListener();
        listener.create();
        listener.resize(WIDTH, HEIGHT);
        frame();
        long end = System.currentTimeMillis() + LOADING_MILLIS;
        while (stages().isEmpty() && System.currentTimeMillis() < end) {
            frame();
        }
    }

    /**
     * @return the screen that the program shows now
     */
    public Object currentScreen() throws ReflectiveOperationException {
        Field game = listener.getClass().getDeclaredField("app");
        game.setAccessible(true);
        Object app = game.get(listener);
        Field screen = app.getClass().getDeclaredField("screen");
        screen.setAccessible(true);
        return screen.get(app);
    }

    private void setGraphics(String name, Object value) throws Exception {
        Field field = AndroidGraphics.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(graphics, value);
    }

    /**
     * One frame: the main thread's messages, the posted runnables, the input, then render.
     */
    public void frame() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Array<Runnable> runnables = app.getExecutedRunnables();
        synchronized (app.getRunnables()) {
            runnables.clear();
            runnables.addAll(app.getRunnables());
            app.getRunnables().clear();
        }
        for (Runnable runnable : runnables) {
            runnable.run();
        }
        app.getInput().processEvents();
        listener.render();
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /**
     * Draws frames until the condition holds (the servers answer in real time).
     */
    public void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ANSWER_MILLIS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out on\n" + screen());
            }
            frame();
        }
    }

    /**
     * @return the world that the game screen shows
     */
    public GameContext context() {
        try {
            Field services = GameScreen.class.getDeclaredField("services");
            services.setAccessible(true);
            return (GameContext) services.get(currentScreen());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the player's settings, as the game screen and its windows keep them
     */
    public app.client.GameSettings settings() {
        try {
            Field profile = GameScreen.class.getDeclaredField("profile");
            profile.setAccessible(true);
            return (app.client.GameSettings) profile.get(currentScreen());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Taps the middle of a map cell on the screen, where the camera shows it around the player.
     */
    public void tapCell(int x, int y) {
        Vector2 screen = cellOnScreen(x, y);
        tapAt(screen.x, screen.y);
    }

    /**
     * The middle of a map cell on the screen (y grows downwards), where the camera shows it.
     */
    private Vector2 cellOnScreen(int x, int y) {
        game.render.CameraHolder camera = context().getTimer();
        Cell2 player = context().getGame().getPosition();
        Vector2 offset = camera.getOffset();
        float worldX = offset.x + (x - player.getX() + camera.getOffsetX()) * 32 + 16;
        float fromTop = offset.y + (y - player.getY() + camera.getOffsetY()) * 32 + 16;
        Vector2 screen = camera.getViewport().project(new Vector2(worldX, camera.getScreenSize().y - fromTop));
        return screen.set(screen.x, HEIGHT - screen.y);
    }

    /**
     * Whether a tap on the screen point reaches the map, not a control of the HUD over it.
     */
    private boolean onMap(Vector2 at) {
        for (Stage stage : stages()) {
            Vector2 local = stage.screenToStageCoordinates(new Vector2(at));
            Actor hit = stage.hit(local.x, local.y, true);
            if (hit != null && !"mapInputLayer".equals(hit.getName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Taps the NPC on the cell until the screen shows its answer's text: a tap right after a walk
     * may go to the gesture hints.
     */
    public String talkTo(int x, int y, String answer) {
        for (int i = 0; i < 3 && !screen().contains(answer); i++) {
            tapCell(x, y);
            frames(30);
        }
        return waitFor(answer);
    }

    /**
     * Opens a window of the containers window by its button: the containers button sits low in the
     * HUD's window column, which scrolls to it.
     */
    public String openContainer(String button) {
        step("tap inventoryButton");
        step("drag scrollPane 0 -300");
        frames(60);
        step("tap containersButton");
        waitFor("name=" + button);
        step("tap " + button);
        return screen();
    }

    /**
     * Taps a free cell and lets the player walk there. Where a control of the HUD covers the
     * cell, the player first walks to the cell before it, as a player would.
     */
    public void walkTo(int x, int y) {
        Cell2 player = context().getGame().getPosition();
        if (!onMap(cellOnScreen(x, y))) {
            walkTo(x - Integer.signum(x - player.getX()), y - Integer.signum(y - player.getY()));
        }
        tapCell(x, y);
        Cell2 target = Cell2.newBuilder().setX(x).setY(y).setZ(0).build();
        await(() -> context().getGame().getPosition().equals(target));
        // the camera catches up with the player
        frames(60);
    }

    /**
     * Plays each step of the file and prints it, followed by the screen after it.
     */
    public void play(Path steps, PrintStream out) throws Exception {
        out.println(screen());
        for (String line : Files.readAllLines(steps)) {
            if (line.isBlank() || line.strip().startsWith("#")) {
                continue;
            }
            out.println("> " + line.strip());
            out.println(step(line));
        }
    }

    /**
     * Draws frames until the screen shows the text (the server's answers come in real time), and
     * half a second more.
     *
     * @return the screen then
     */
    public String waitFor(String text) {
        long end = System.currentTimeMillis() + ANSWER_MILLIS;
        String screen = screen();
        while (!screen.contains(text)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("No \"" + text + "\" on\n" + screen);
            }
            frame();
            screen = screen();
        }
        // Half a second more, as a person would take before the next tap: dialogs finish appearing.
        frames(30);
        return screen();
    }

    /**
     * Plays one step and lets a frame pass.
     *
     * @return the screen after it
     */
    public String step(String line) {
        String[] words = line.strip().split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "tap":
                tapItemOrActor(rest);
                break;
            case "type":
                String[] field = rest.split("\\s+", 2);
                tap(find(field[0]));
                key(new KeyEvent(SystemClock.uptimeMillis(), field.length > 1 ? field[1] : "", 0, 0));
                break;
            case "drag":
                int space = rest.lastIndexOf(' ', rest.lastIndexOf(' ') - 1);
                String[] by = rest.substring(space + 1).split(" ");
                drag(find(rest.substring(0, space)), Integer.parseInt(by[0]), Integer.parseInt(by[1]));
                break;
            case "press":
                press(KeyEvent.keyCodeFromString("KEYCODE_" + rest));
                break;
            case "back":
                key(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                key(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "wait":
                frames(Integer.parseInt(rest));
                break;
            default:
                throw new IllegalArgumentException("Unknown step: " + line);
        }
        frame();
        return screen();
    }

    private void tap(Actor actor) {
        Vector2 at = centerOf(actor);
        touch(MotionEvent.ACTION_DOWN, at);
        touch(MotionEvent.ACTION_UP, at);
    }

    /**
     * Logs in from the first screen with the email and password, and waits for the character list.
     */
    public String logIn(String email, String password) {
        step("tap continueButton");
        step("tap loginButton");
        step("type emailTextField " + email);
        step("type passwordTextField " + password);
        step("tap loginButton");
        return waitFor("screen CharacterListScreen");
    }

    /**
     * Logs in and rejoins the world with the listed character, and waits for the game screen.
     */
    public String enterWorld(String email, String password) {
        logIn(email, password);
        step("tap rejoinButton");
        return waitFor("screen GameScreen");
    }

    /**
     * Logs in with a staff account, closes the reminder to set a one-time password that the staff
     * get, rejoins the world with the listed character and waits for the game screen.
     */
    public String enterWorldAsStaff(String email, String password) {
        logIn(email, password);
        step("tap oneTimePasswordWarningCloseButton");
        waitFor("name=rejoinButton");
        step("tap rejoinButton");
        return waitFor("screen GameScreen");
    }

    /**
     * Taps the screen at x, y pixels (y grows downwards), as a finger on the world's map.
     */
    public void tapAt(float x, float y) {
        Vector2 at = new Vector2(x, y);
        touch(MotionEvent.ACTION_DOWN, at);
        touch(MotionEvent.ACTION_UP, at);
        frame();
    }

    /**
     * Presses and releases a key of the phone's keyboard (an android.view.KeyEvent key code).
     */
    public void press(int keyCode) {
        key(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        key(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * Drags the actor's middle by DX, DY screen pixels (y grows downwards), as drag does for an
     * actor found by name or text.
     */
    public void dragActor(Actor actor, int dx, int dy) {
        drag(actor, dx, dy);
    }

    private void drag(Actor actor, int dx, int dy) {
        Vector2 at = centerOf(actor);
        touch(MotionEvent.ACTION_DOWN, at);
        int moves = 10;
        for (int i = 1; i <= moves; i++) {
            touch(MotionEvent.ACTION_MOVE, new Vector2(at.x + dx * i / moves, at.y + dy * i / moves));
        }
        touch(MotionEvent.ACTION_UP, at.add(dx, dy));
    }

    private void touch(int action, Vector2 at) {
        long now = SystemClock.uptimeMillis();
        app.getInput().onTouch(view(), MotionEvent.obtain(now, now, action, at.x, at.y, 0));
        frame();
    }

    private void key(KeyEvent event) {
        app.getInput().onKey(view(), event.getKeyCode(), event);
        frame();
    }

    private View view() {
        return graphics.getView();
    }

    /**
     * @return the actor's centre in screen pixels
     */
    /**
     * Taps the row of a visible list whose item reads the target, else the actor named or reading it.
     */
    private void tapItemOrActor(String target) {
        Array<Actor> visible = new Array<>();
        for (Stage stage : stages()) {
            collect(stage.getRoot(), visible);
        }
        for (Actor actor : visible) {
            if (actor instanceof List) {
                @SuppressWarnings("unchecked")
                List<Object> list = (List<Object>) actor;
                for (int i = 0; i < list.getItems().size; i++) {
                    // the item, or the row's text as the list draws it
                    if (target.equals(String.valueOf(list.getItems().get(i)))
                            || target.equals(list.toString(list.getItems().get(i)))) {
                        // rows run from the top; the style's background padding sits above the first
                        float top = list.getHeight() - (list.getStyle().background == null ? 0
                                : list.getStyle().background.getTopHeight());
                        Vector2 at = actor.localToStageCoordinates(
                                new Vector2(list.getWidth() / 2, top - list.getItemHeight() * (i + 0.5f)));
                        at = actor.getStage().stageToScreenCoordinates(at);
                        touch(MotionEvent.ACTION_DOWN, at);
                        touch(MotionEvent.ACTION_UP, at);
                        return;
                    }
                }
            }
        }
        tap(find(target));
    }

    private static Vector2 centerOf(Actor actor) {
        Vector2 center = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        return actor.getStage().stageToScreenCoordinates(center);
    }

    /**
     * @return the visible actor with that name, else the one with that text
     */
    private Actor find(String target) {
        int slash = target.indexOf('/');
        if (slash > 0 && target.indexOf(' ') < 0) {
            // "outer/inner": the actor named inner inside the one named outer; a widget that holds
            // no others (a field, a select box) stands for the window it is in
            Actor outer = find(target.substring(0, slash));
            boolean widget = !(outer instanceof Group);
            while (widget && !(outer instanceof Window) && outer.getParent() != null) {
                outer = outer.getParent();
            }
            Array<Actor> inside = new Array<>();
            collect(outer, inside);
            for (Actor actor : inside) {
                if (target.substring(slash + 1).equals(actor.getName())) {
                    return actor;
                }
            }
            throw new AssertionError("No visible actor \"" + target + "\" on\n" + screen());
        }
        Array<Actor> visible = new Array<>();
        for (Stage stage : stages()) {
            collect(stage.getRoot(), visible);
        }
        for (Actor actor : visible) {
            if (target.equals(actor.getName())) {
                return actor;
            }
        }
        for (Actor actor : visible) {
            if (target.equals(textOf(actor))) {
                return actor;
            }
        }
        throw new AssertionError("No visible actor named or reading \"" + target + "\" on\n" + screen());
    }

    private static void collect(Actor actor, Array<Actor> into) {
        if (!actor.isVisible()) {
            return;
        }
        into.add(actor);
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                collect(child, into);
            }
        }
    }

    /**
     * @return the stages that take the input, which are those of the current screen
     */
    public Array<Stage> stages() {
        Array<Stage> stages = new Array<>();
        addStages(Gdx.input.getInputProcessor(), stages);
        return stages;
    }

    private static void addStages(InputProcessor processor, Array<Stage> into) {
        if (processor instanceof Stage) {
            into.add((Stage) processor);
        } else if (processor instanceof InputMultiplexer) {
            for (InputProcessor child : ((InputMultiplexer) processor).getProcessors()) {
                addStages(child, into);
            }
        }
    }

    /**
     * @return one line per visible actor of each stage: class, name, text, a list's or select box's
     *     items, a bar's value and whether it is disabled or checked, indented by depth
     */
    public String screen() {
        StringBuilder out = new StringBuilder();
        try {
            out.append("screen ").append(currentScreen().getClass().getSimpleName()).append('\n');
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Array<Stage> stages = stages();
        for (int i = 0; i < stages.size; i++) {
            out.append("stage ").append(i + 1).append('\n');
            for (Actor actor : stages.get(i).getActors()) {
                describe(actor, 1, out);
            }
        }
        return out.toString();
    }

    private static void describe(Actor actor, int depth, StringBuilder out) {
        if (!actor.isVisible()) {
            return;
        }
        String type = actor.getClass().getSimpleName();
        out.append("  ".repeat(depth)).append(type.isEmpty() ? actor.getClass().getName() : type);
        if (actor.getName() != null) {
            out.append(" name=").append(actor.getName());
        }
        String text = textOf(actor);
        if (text != null) {
            out.append(" text=\"").append(text.replace("\n", "\\n")).append('"');
        }
        if (actor instanceof List) {
            out.append(" items=").append(oneLine(((List<?>) actor).getItems())).append(" selected=")
                    .append(((List<?>) actor).getSelectedIndex());
        }
        if (actor instanceof SelectBox) {
            out.append(" items=").append(oneLine(((SelectBox<?>) actor).getItems())).append(" selected=")
                    .append(oneLine(((SelectBox<?>) actor).getSelected()));
        }
        if (actor instanceof ProgressBar) {
            out.append(" value=").append(((ProgressBar) actor).getValue());
        }
        Object item = itemOf(actor);
        if (item != null) {
            out.append(" item={").append(oneLine(item)).append('}');
        }
        if (actor instanceof Disableable && ((Disableable) actor).isDisabled()) {
            out.append(" disabled");
        }
        if (actor instanceof Button && ((Button) actor).isChecked()) {
            out.append(" checked");
        }
        out.append('\n');
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                describe(child, depth + 1, out);
            }
        }
    }

    /**
     * @return the item an item slot holds (its getItem()), or null
     */
    private static Object itemOf(Actor actor) {
        try {
            return actor.getClass().getMethod("getItem").invoke(actor);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static String oneLine(Object value) {
        return String.valueOf(value).replaceAll("\\s*\n\\s*", " ").strip();
    }

    /**
     * @return what the actor reads (getText(), or a TextraTypist label's stored text), or null
     */
    private static String textOf(Actor actor) {
        try {
            return String.valueOf(actor.getClass().getMethod("getText").invoke(actor));
        } catch (ReflectiveOperationException e) {
            // No getText(); TextraTypist labels keep their text in a field.
        }
        try {
            return String.valueOf(actor.getClass().getField("storedText").get(actor));
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * Plays as a guest from the first screen: takes the name that quick play offers, makes the
     * character and waits for the world chosen for it.
     *
     * @return the guest character's name
     */
    public String quickPlay() {
        step("tap continueButton");
        step("tap newAccountButton");
        String form = step("tap continueButton");
        int at = form.indexOf("name=nameTextField text=\"") + "name=nameTextField text=\"".length();
        String name = form.substring(at, form.indexOf('"', at));
        step("tap createCharacterButton");
        waitFor("name=worldNameLabel");
        return name;
    }

    /**
     * Enters the chosen world with a new character and plays its first run: saves its first
     * clothes and takes the offered controls.
     */
    public void firstRun() {
        step("tap continueButton");
        waitFor("screen GameScreen");
        waitFor("name=saveButton");
        step("tap saveButton");
        waitFor("name=okButton");
        step("tap okButton");
    }
}
