/*
 * Rebuilds the hotkey slots when the hotkeys index setting changes. update compares the setting
 * with the last seen value, then clears the controller's slots and syncs the view.
 */
package app.hotkey;

import app.client.GameSettings;

/**
 * Класс, отвечающий за обновление и синхронизацию слотов хоткеев с настройками
 *
 */
public class HotkeyRefresher
{
    private final GameSettings settings;
    private final HotkeyController controller;
    private final SlotSyncer hotkeyView;
    /**
     * Starts at 0, so an index of 0 on the first update causes no rebuild.
     */
    private int lastSetting;

    public HotkeyRefresher(GameSettings settings, HotkeyController controller, SlotSyncer hotkeyView)
    {
        this.settings = settings;
        this.controller = controller;
        this.hotkeyView = hotkeyView;
    }

    public void update()
    {
        int index = settings.getHotkeysIndex();
        boolean same = lastSetting == index;
        if (same)
        {
            return;
        }

        lastSetting = settings.getHotkeysIndex();
        controller.clearSlots();
        hotkeyView.sync();
    }
}
