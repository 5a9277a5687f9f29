/*
 * Walks a new player through the opening tutorial by moving GameWorld's panel mode from state to
 * state. advanceTutorial handles one step per call for the current mode: a welcome hazard moves
 * NONE to BEING_WELCOMED and then to WAITING_WELCOME, which returns to NONE only once no welcome
 * hazard is left. The first story dialogue leads to movement learning on desktop or touchpad
 * selection elsewhere, and movement learning returns to NONE after adding a learn-move hazard and
 * the class's hotkeys. The two dialog modes only make sure their dialog is shown.
 */
package app.core;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;

import app.ui.PopupLayout;
import app.util.Platform;
import app.world.GameWorld;
import app.world.PanelMode;
import proto.ControlState;
import proto.HotkeyData;
import app.entity.Hazard;
import app.proto.Body.BodyPart;
import app.proto.Body.Cell2;
import game.hero.ButtonIds;
import app.proto.HeroTask;
import app.proto.EventRequest;
import app.state.HotkeyState;
import app.ui3.ZoomContainer;
import app.screen.InitialTouchpadPanel;
import game.DialogSlot;
import app.context.GameContext;

public class TutorialFlow {

    private final GameContext player;

    private final ZoomContainer<Table> panels;

    private final Stage stage;

    /**
     * Holds the desktop task scheduled to open the welcome URL.
     */
    private Timer.Task welcomeTask;

    public TutorialFlow(GameContext player, ZoomContainer<Table> panels, Stage stage) {
        this.player = player;
        this.panels = panels;
        this.stage = stage;
    }

    /**
     * Each call acts once for the current mode, so the flow moves on only as the caller keeps
     * invoking it; other modes are left as they are.
     */
    public void advanceTutorial() {
        GameWorld world = player.getWorld();
        if (world.getPanelMode() == PanelMode.SELECTING_CLOTHING) {
            ensureClothingDialog();
        } else if (world.getPanelMode() == PanelMode.SELECTING_TOUCHPAD) {
            ensureTouchpadDialog();
        } else if (world.getPanelMode() == PanelMode.LEARNING_MOVEMENTS) {
            finishMovementLearning();
        } else if (world.getPanelMode() == PanelMode.BEING_WELCOMED) {
            beginWelcomeWait();
        } else if (world.getPanelMode() == PanelMode.WAITING_WELCOME) {
            resetWelcomeState();
        } else if (world.getPanelMode() == PanelMode.READING_FIRST_STORY_DIALOGUE) {
            startMovementTutorial();
        } else if (world.getPanelMode() == PanelMode.NONE) {
            markBeingWelcomed();
        }
    }

    /**
     * Any hazard of type WELCOME switches to BEING_WELCOMED; several such hazards just set the
     * same mode again.
     */
    private void markBeingWelcomed() {
        GameWorld world = player.getWorld();
        for (Hazard hazard : world.getHazards().values()) {
            if (hazard.getType() == HeroTask.TaskInfo.TaskType.WELCOME) {
                world.setPanelMode(PanelMode.BEING_WELCOMED);
            }
        }
    }

    private void startMovementTutorial() {
        GameWorld world = player.getWorld();
        // When the world's weight count is exactly 260 the mode stays on the story dialogue.
        if (world.getWeights().getCount() == 260) {
            return;
        }

        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            world.setPanelMode(PanelMode.LEARNING_MOVEMENTS);
        } else {
            world.setPanelMode(PanelMode.SELECTING_TOUCHPAD);
        }
    }

    /**
     * Shows the clothing window only while no dialog is open, so repeated calls in this mode do
     * not stack it.
     */
    private void ensureClothingDialog() {
        DialogSlot slot = player.getDialogs();
        if (slot.current() != null) {
            return;
        }
        slot.show(player.getWindows().getClothing());
    }

    private void ensureTouchpadDialog() {
        DialogSlot slot = player.getDialogs();
        if (slot.current() != null) {
            return;
        }
        // A new panel is built on each show, but only while the slot is empty.
        slot.show(new InitialTouchpadPanel(player));
    }

    private void finishMovementLearning() {
        // The mode returns to NONE first, then the glow effect, learn hazard and hotkeys are added
        // within the same call.
        player.getWorld().setPanelMode(PanelMode.NONE);
        panels.setEffect(ButtonIds.EffectKind.ButtonAction.GLOW);
        addWelcomeEntry();
        addLearnedMovements();
    }

    private void beginWelcomeWait() {
        GameWorld world = player.getWorld();
        world.setPanelMode(PanelMode.WAITING_WELCOME);
        // Only desktop schedules the URL; other platforms just move to WAITING_WELCOME.
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            return;
        }
        Timer.Task task = new Timer.Task() {
            @Override
            public void run() {
                Platform.openUrl(WelcomeUrls.welcomeUrl(world.getLabel()));
            }
        };
        // The URL opens 3 seconds later through Timer, using the world label read when the task
        // runs.
        welcomeTask = Timer.instance().scheduleTask(task, 3.0f);
    }

    /**
     * Stays in WAITING_WELCOME while any WELCOME hazard remains and returns to NONE once none is
     * left.
     */
    private void resetWelcomeState() {
        GameWorld world = player.getWorld();
        for (Hazard hazard : world.getHazards().values()) {
            if (hazard.getType() == HeroTask.TaskInfo.TaskType.WELCOME) {
                return;
            }
        }
        world.setPanelMode(PanelMode.NONE);
    }

    /**
     * Keys the hazard by the player's cell but aims its request one cell further in y, lasting 20
     * seconds; nothing is added when chooseLearnMode gives UNKNOWN.
     */
    private void addWelcomeEntry() {
        GameWorld world = player.getWorld();
        Cell2 step = world.getPosition();
        HeroTask.TaskInfo.TaskType type = chooseLearnMode();
        if (type == HeroTask.TaskInfo.TaskType.UNKNOWN) {
            return;
        }
        world.getHazards().put(step,
                new Hazard(EventRequest.TaskRequest.newBuilder()
                        .setCell(step.toBuilder().setY(step.getY() + 1))
                        .setDuration(HeroTask.TaskTiming.Duration.DURATION_20_SECONDS)
                        .setType(type).build()));
    }

    /**
     * Desktop gets the PC lesson; elsewhere the click lesson is used only when no touchpad control
     * mode is set, and UNKNOWN otherwise.
     */
    private HeroTask.TaskInfo.TaskType chooseLearnMode() {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            return HeroTask.TaskInfo.TaskType.LEARN_MOVE_PC;
        }
        ControlState.ControlMode mode = player.getSettings().getTouchpadType();
        return mode != ControlState.ControlMode.NONE
                ? HeroTask.TaskInfo.TaskType.UNKNOWN
                : HeroTask.TaskInfo.TaskType.LEARN_MOVE_ON_CLICK;
    }

    /**
     * Appends the class's default bindings to the rules' bindings and marks the rules loaded.
     */
    private void addLearnedMovements() {
        GameWorld world = player.getWorld();
        boolean hotkeysEnabled = player.getSettings().isHotkeysKeysEnabled();
        Array<HotkeyData.HotkeyBinding> bindings =
                VocationHotkeys.createHotkeys(world.getPlayer().getVocation(), hotkeysEnabled);
        HotkeyState state = world.getRules();
        Array<HotkeyData.HotkeyBinding> slots = state.getBindings();
        for (HotkeyData.HotkeyBinding binding : bindings) {
            // Sides rotate by the current slot count: each add grows slots, so binding k after n
            // existing slots takes side (n + k) modulo the number of sides.
            PopupLayout.Side side = PopupLayout.Side.values()[slots.size % PopupLayout.Side.values().length];
            slots.add(PopupLayout.layoutAtSide(binding.toBuilder(), side, stage).build());
        }
        state.setLoaded(true);
    }
}
