package app.client;

import com.badlogic.gdx.Input;

/**
 * The actions that a keyboard key can be bound to, with the key each starts with. The name keys
 * both the stored binding and the label text.
 */
public enum ShortcutAction {
    ATTACK_CREATURE("attackCreature", Input.Keys.SPACE),
    CANCEL_ATTACK("cancelAttack", Input.Keys.X),
    CHAT("chat", Input.Keys.C),
    CLOSE_WINDOW("closeWindow", Input.Keys.ESCAPE),
    CONTAINERS("containers", Input.Keys.B),
    FOLLOW("follow", Input.Keys.F),
    INVENTORY("inventory", Input.Keys.I),
    MINIMAP("minimap", Input.Keys.M),
    NEXT_CHAT("nextChat", Input.Keys.TAB),
    OPTIONS("options", Input.Keys.O),
    SCREENSHOT("screenshot", Input.Keys.F12),
    START_MESSAGE("startMessage", Input.Keys.ENTER),
    TARGET_FRIEND("targetFriend", Input.Keys.T);

    private final String name;
    private final int defaultKeyCode;

    ShortcutAction(String name, int defaultKeyCode) {
        this.name = name;
        this.defaultKeyCode = defaultKeyCode;
    }

    public String getName() {
        return name;
    }

    public int getDefaultKeyCode() {
        return defaultKeyCode;
    }
}
