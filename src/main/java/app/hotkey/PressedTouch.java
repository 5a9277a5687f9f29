package app.hotkey;

import proto.HotkeyData.HotkeyBinding;

/**
 * A touch held on a hotkey slot: the slot's binding, and the pointer and button that hold it.
 */
public record PressedTouch(HotkeyBinding binding, int pointer, int button) {
}
