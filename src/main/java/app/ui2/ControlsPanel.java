package app.ui2;

import app.client.VibrationHelper;
import app.context.GameContext;
import app.hotkey.ActionController;
import app.hotkey.AttackTargetPanel;
import app.hotkey.FriendTargetPanel;
import app.hotkey.HotkeyController;
import app.hotkey.HotkeyRefresher;
import app.hotkey.TouchpadPanel;
import app.net.ActionQueue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;

/**
 * The controls over the map: the touchpad, the hotkey bar, and the attack and friend-target
 * buttons. All of them take part in the layout edit mode that the action controller keeps.
 */
public class ControlsPanel extends BasePanel {
    private final ActionController actions;
    private final HotkeyController hotkeys;
    private final HotkeyRefresher hotkeyRefresher;
    private final AttackTargetPanel attackPanel;
    private final FriendTargetPanel friendPanel;
    private final TouchpadPanel touchpadPanel;
    private Stack root;

    public ControlsPanel(GameContext context, Stage stage, Stage secondaryStage, VibrationHelper vibration) {
        super(context, stage, secondaryStage);
        ActionQueue connection = context.getActionQueue();
        actions = new ActionController(context);
        hotkeys = new HotkeyController(assets, playerData, connection, context, worldData, actions, vibration, stage);
        // Each hotkey profile keeps its own button positions, so a change of profile places the
        // buttons anew.
        hotkeyRefresher = new HotkeyRefresher(worldData, hotkeys, this::fillRoot);
        attackPanel = new AttackTargetPanel(playerData, connection, assets, worldData, actions, vibration);
        friendPanel = new FriendTargetPanel(playerData, connection, assets, worldData, actions, vibration);
        touchpadPanel = new TouchpadPanel(assets, playerData, worldData, actions, vibration);
    }

    @Override
    protected Actor createActor() {
        hotkeys.initStack();
        touchpadPanel.build();
        root = new Stack();
        root.setName("controlsStack");
        fillRoot();
        return root;
    }

    private void fillRoot() {
        attackPanel.createUi();
        friendPanel.createUi();
        root.clearChildren();
        root.add(touchpadPanel.getContainer());
        root.add(friendPanel.getActor());
        root.add(attackPanel.getActor());
        root.add(hotkeys.getStack());
    }

    public void update() {
        actions.tick();
        hotkeyRefresher.update();
        hotkeys.update();
        hotkeys.getStack().syncGroups(assets, playerData, worldData, actions);
        attackPanel.refresh();
        friendPanel.refresh();
        touchpadPanel.refresh();
    }

    /**
     * The touchpad, whose knob gives the direction the player walks in.
     */
    public TouchpadPanel getLayout() {
        return touchpadPanel;
    }

    /**
     * The hotkey bar, which takes the keys pressed on a keyboard.
     */
    public HotkeyController getKeyState() {
        return hotkeys;
    }

    public AttackTargetPanel getActionBar() {
        return attackPanel;
    }

    public FriendTargetPanel getMovePad() {
        return friendPanel;
    }
}
