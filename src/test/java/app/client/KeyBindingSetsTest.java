/*
 * Robolectric test of KeyBindingSets.collectKeys over a real GameSettings and a GameWorld built
 * from the default world snapshot. It moves one shortcut to a new key and adds two hotkey
 * bindings, one with the key "Q" and one with a blank key. It then checks which keys the collected
 * set holds.
 */
package app.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;

import app.entity.PlayerProfile;
import app.proto.PlayerProto.PlayerPetBuilder;
import app.proto.ServerProto;
import app.world.GameWorld;
import device.DeviceTest;
import proto.HotkeyData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The keys that a shortcut can't take: the movement keys, every shortcut's key and every hotkey's.
 */
public class KeyBindingSetsTest extends DeviceTest {

    @Test
    public void takenKeysAreTheMovementShortcutAndHotkeyKeys() {
        GameSettings settings = new GameSettings(new AndroidPreferences(
                RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)));
        // Moving INVENTORY to J lets the test check both the new key and the key that the shortcut
        // no longer uses.
        settings.setShortcutKey(ShortcutAction.INVENTORY, Input.Keys.J);
        GameWorld world = new GameWorld(ServerProto.WorldSnapshot.getDefaultInstance(), 1, "",
                new PlayerProfile(PlayerPetBuilder.getDefaultInstance()), new Array<>());
        // The world's rules hold the hotkey bindings that collectKeys reads; the binding "Q" must
        // add Q to the set.
        world.getRules().getBindings().add(HotkeyData.HotkeyBinding.newBuilder().setKey("Q").build());
        // A binding with an empty key must add nothing, and in particular not Input.Keys.UNKNOWN.
        world.getRules().getBindings().add(HotkeyData.HotkeyBinding.newBuilder().setKey("").build());

        IntSet keys = KeyBindingSets.collectKeys(world, settings);

        // W and LEFT stand for the movement keys, and C is a key of a shortcut left at its
        // default.
        assertTrue(keys.contains(Input.Keys.W) && keys.contains(Input.Keys.LEFT));
        assertTrue(keys.contains(Input.Keys.J) && keys.contains(Input.Keys.C));
        // the inventory's old key is free again
        assertFalse(keys.contains(Input.Keys.I));
        assertTrue(keys.contains(Input.Keys.Q));
        // a hotkey without a key takes none
        assertFalse(keys.contains(Input.Keys.UNKNOWN));
    }
}
