package app.hotkey;

import app.client.GameSettings;
import app.state.HotkeyState;
import app.world.GameWorld;

import proto.HotkeyData.HotkeyProfile;

/**
 * Writes the world's hotkey bindings and groups into the settings, as the profile of the player's
 * name at the chosen hotkeys index, the slot that the world was loaded from.
 */
public class HotkeyPersistence
{
    public static void save(GameWorld player, GameSettings settings)
    {
        HotkeyState runtime = player.getRules();
        HotkeyProfile profile = HotkeyProfile.newBuilder()
            .addAllBindings(runtime.getBindings())
            .addAllGroups(runtime.getGroups())
            .build();
        settings.setHotkeySlot(profile, player.getPlayer().getName(), settings.getHotkeysIndex());
    }
}
