/*
 * Checks by reflection that each boolean, int and float setting written through a one-argument set
 * method on one GameSettings is read back by its matching is or get method on another
 * GameSettings. Each object is built over the Robolectric shared preferences "settings". open()
 * builds every object, getterOf pairs each setter with its getter by name and type, and the main
 * test changes each value, writes it with one object and reads it with a new one. A second test
 * checks that a shortcut key is stored per action.
 */
package app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.badlogic.gdx.backends.android.AndroidPreferences;

import device.DeviceTest;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings are kept in the preferences "settings": each is read back, by a new settings object
 * as after a restart, under the name it is written.
 */
public class GameSettingsTest extends DeviceTest {

    /**
     * Each call builds a new GameSettings over the same shared preferences, so writing through one
     * object and reading through another checks what those preferences hold.
     */
    private static GameSettings open() {
        return new GameSettings(new AndroidPreferences(
                RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)));
    }

    /**
     * @return the getter that reads what the one-argument setter writes, or null
     */
    private static Method getterOf(Method setter) {
        // Strips the three letters "set"; the caller has already checked that prefix, so
        // "setVolume" would be tried as "isVolume" and then as "getVolume".
        String name = setter.getName().substring(3);
        for (String prefix : new String[] {"is", "get"}) {
            try {
                Method getter = GameSettings.class.getMethod(prefix + name);
                // The return type must be exactly the setter's parameter type, so a boolean setter
                // only pairs with a getter returning the primitive boolean.
                if (getter.getReturnType() == setter.getParameterTypes()[0]) {
                    return getter;
                }
            } catch (NoSuchMethodException e) {
                // try the other prefix
            }
        }
        // Neither prefix gave a matching public method, and the caller then skips this setter.
        return null;
    }

    @Test
    public void everyFlagAndNumberOutlastsARestartUnderItsName() throws Exception {
        // Names of the setters whose round trip passed, counted and printed at the end.
        List<String> checked = new ArrayList<>();
        for (Method setter : GameSettings.class.getMethods()) {
            Class<?>[] types = setter.getParameterTypes();
            // getMethods also returns inherited public methods; the filter keeps only one-argument
            // methods whose names begin with "set" and that have a getter.
            Method getter = types.length == 1 && setter.getName().startsWith("set") ? getterOf(setter) : null;
            if (getter == null) {
                continue;
            }
            Object now;
            try {
                // The current value, usually the default, is read first so that the value written
                // can be derived from it and differs from it.
                now = getter.invoke(open());
            } catch (java.lang.reflect.InvocationTargetException e) {
                // a default that asks the running program's platform: the device tests cover it
                continue;
            }
            Object other;
            if (types[0] == boolean.class) {
                // A boolean is flipped, so true becomes false.
                other = !(Boolean) now;
            } else if (types[0] == int.class) {
                // An int is raised by three, so 5 becomes 8.
                other = (Integer) now + 3;
            } else if (types[0] == float.class) {
                // A float is halved and raised by a quarter, so 1.0 becomes 0.75.
                other = (Float) now / 2 + 0.25f;
            } else {
                // Settings of other types, such as strings or enums, are not checked here.
                continue;
            }
            setter.invoke(open(), other);
            // The setter's name is the failure message, so a failed round trip names its setting.
            assertEquals(setter.getName(), other, getter.invoke(open()));
            checked.add(setter.getName());
        }
        // More than 50 checked settings are required, so the test cannot pass by skipping nearly
        // every setter; on failure the list of checked names is shown.
        assertTrue(checked.toString(), checked.size() > 50);
    }

    @Test
    public void aShortcutKeyIsKeptPerAction() {
        // Only INVENTORY's key is moved to J; CHAT must still read its own default key code, which
        // shows that keys are stored per action.
        open().setShortcutKey(ShortcutAction.INVENTORY, com.badlogic.gdx.Input.Keys.J);
        assertEquals(com.badlogic.gdx.Input.Keys.J, open().getShortcutKey(ShortcutAction.INVENTORY));
        assertEquals(ShortcutAction.CHAT.getDefaultKeyCode(), open().getShortcutKey(ShortcutAction.CHAT));
    }
}
