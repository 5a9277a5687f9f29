package app.state;

/**
 * The hotkey bindings and groups in use in the world.
 */
public class HotkeyState {
}
