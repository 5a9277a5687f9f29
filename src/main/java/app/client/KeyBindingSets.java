/*
 * Builds the set of key codes the client listens for: the eight arrow and WASD keys, the key
 * configured for each ShortcutAction, and the named key of each rule binding.
 */
package app.client;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.IntSet;

import proto.HotkeyData;
import app.world.GameWorld;

public class KeyBindingSets {
    private static final IntSet defaultKeys = IntSet.with(
        Input.Keys.UP,
        Input.Keys.W,
        Input.Keys.A,
        Input.Keys.LEFT,
        Input.Keys.S,
        Input.Keys.DOWN,
        Input.Keys.D,
        Input.Keys.RIGHT
    );

    public static IntSet collectKeys(GameWorld world, GameSettings settings) {
        IntSet keys = new IntSet();
        fillKeys(world, settings, keys);
        return keys;
    }

    public static void fillKeys(GameWorld world, GameSettings settings, IntSet keys) {
        // The set is cleared first so a caller's set can be refilled in place; IntSet keeps each
        // code once, so shared keys collapse.
        keys.clear();
        keys.addAll(defaultKeys);

        for (ShortcutAction shortcut : ShortcutAction.values()) {
            final int key = settings.getShortcutKey(shortcut);
            keys.add(key);
        }
        for (HotkeyData.HotkeyBinding entry : world.getRules().getBindings()) {
            // Bindings with an empty key name add nothing.
            if (!entry.getKey().isEmpty()) {
                keys.add(Input.Keys.valueOf(entry.getKey()));
            }
        }
    }
}
