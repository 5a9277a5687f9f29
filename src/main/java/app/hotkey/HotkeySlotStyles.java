/*
 * Maps a hotkey size to skin style names, a scale and a size. LARGE and BIGGER get their own style
 * names, and every other size gets the plain ones.
 */
package app.hotkey;

import proto.HotkeyData.HotkeySize;

public class HotkeySlotStyles
{
    public static String getSlotStyle(HotkeySize size)
    {
        return switch(size)
        {
        case LARGE -> "hotkey_slot_large";
        case BIGGER -> "hotkey_slot_bigger";
        default -> "hotkey_slot";
        };
    }

    public static String getGroupSlotStyle(HotkeySize size)
    {
        return switch(size)
        {
        case LARGE -> "hotkey_group_slot_large";
        case BIGGER -> "hotkey_group_slot_bigger";
        default -> "hotkey_group_slot";
        };
    }

    /**
     * Only LARGE scales to 2; BIGGER stays at 1, like the default.
     */
    public static float getSlotScale(HotkeySize size)
    {
        return (size == HotkeySize.LARGE) ? 2F : 1F;
    }

    /**
     * LARGE gives 72; every other size, including BIGGER, gives 56.
     */
    public static float getSlotSize(HotkeySize size)
    {
        return (size == HotkeySize.LARGE) ? 72F : 56F;
    }
}
