/*
 * Turns each pressed key code into game actions by comparing it with the shortcuts configured in
 * GameSettings. handleKey checks the follow key first, then the attack key, and both run whatever
 * the panel mode is. The window keys, chat keys and the remaining actions run only while the
 * world's panel mode is NONE. Windows are toggled on the EventBus and gated by LockRequirements
 * unless the settings unlock everything. Apart from the closing else-if chain, every check runs on
 * its own, so a key bound to several actions triggers all of them.
 */
package app.core;

import app.util.Clock;
import app.util.LocalizedStrings;

import app.model.Notification;

import app.proto.ClientMessage.ActionMessage;
import app.proto.EventRequest.TargetUpdate;
import app.proto.EventRequest.TargetUpdateList;

import game.hero.ButtonIds.ButtonIdGroup.ButtonId;

import app.analytics.Analytics;

import app.client.GameSettings;
import app.client.PacketListener;
import app.client.ShortcutAction;

import app.hotkey.AttackTargetPanel;
import app.hotkey.FriendTargetPanel;

import app.ui.FollowModeHelper;
import app.ui.LockRequirements;

import app.world.GameWorld;
import app.world.GameWorld.FollowMode;
import app.world.PanelMode;

import app.panel.BasePanel;
import app.screen.MinimapTab;
import app.context.GameContext;
import app.context.WindowRegistry;
import core.EventBus;

import java.util.Random;

public class KeyBindingHandler {

    private final GameContext session;
    private final Analytics analytics;

    private final AttackTargetPanel attackPanel;
    private final FriendTargetPanel friendPanel;
    /**
     * Toggled by the chat key when the chat listener is not a panel.
     */
    private final PulseValue pulse;

    /**
     * The clock and random source are made once and passed to every LockRequirements check.
     */
    private final Clock clock;
    private final Random random;
    private MinimapTab minimap;

    public KeyBindingHandler(final GameContext session, final Analytics analytics,
            final AttackTargetPanel attackPanel, final FriendTargetPanel friendPanel,
            final PulseValue pulse) {
        this.session = session;
        this.analytics = analytics;
        this.attackPanel = attackPanel;
        this.friendPanel = friendPanel;
        this.pulse = pulse;

        clock = new Clock();
        random = new Random();
    }

    /**
     * Clears the target locally and sends a target update of -1 to the server. When the target is
     * already -1 it returns early, so repeated presses send nothing more.
     */
    private void cancelAutoAttack() {
        final GameWorld player = session.getWorld();
        if (player.getTargetTimer().getTargetId() == -1L) {
            return;
        }
        player.getTargetTimer().setTargetId(-1L);
        final TargetUpdateList data = TargetUpdateList.newBuilder().setTargetUpdate(TargetUpdate.newBuilder().setTargetId(-1L)).build();
        final ActionMessage wrapped = ActionMessage.newBuilder().setTargetUpdateList(data).build();
        session.getActionQueue().send(wrapped);
    }

    // toggles the window if the button is available
    private void openWindow(final BasePanel window, final ButtonId button) {
        if (!isAllowed(button)) {
            return;
        }

        final EventBus stack = session.getEventBus();
        // Only the top window is closed. A window that is open but lies under another one is
        // passed to open again.
        if (stack.getTop() == window) {
            stack.close(window);
        } else {
            stack.open(window);
        }
    }

    // the map window is made on first use and kept, so the key can close it again
    private MinimapTab getMinimap() {
        if (minimap == null) {
            minimap = new MinimapTab(session);
        }
        return minimap;
    }

    private boolean isAllowed(final ButtonId button) {
        // When the settings unlock everything, LockRequirements is not called at all.
        return session.getSettings().isUnlockAllContainers() || LockRequirements.isUnlocked(button, session.getWorld(), clock, random);
    }

    private void handleChatKey(final int pressed) {
        final int shortcut = session.getSettings().getShortcutKey(ShortcutAction.CHAT);
        if (pressed != shortcut) {
            return;
        }
        final PacketListener listener = session.getWindows().getChat();
        // A chat listener that is also a panel toggles like the other windows and is gated by the
        // chat button. Otherwise the key toggles the pulse with no lock check.
        if (listener instanceof BasePanel) {
            openWindow((BasePanel) listener, ButtonId.CHAT_BUTTON_ID);
        } else {
            pulse.togglePulse();
        }
    }

    private void handleWindowKey(final int pressed, final ShortcutAction keybind, final BasePanel window,
            final ButtonId buttonId) {
        final GameSettings config = session.getSettings();
        if (pressed != config.getShortcutKey(keybind)) {
            return;
        }
        openWindow(window, buttonId);
    }

    private void takeScreenshot() {
        analytics.logEvent("screenshot");
        final LocalizedStrings strings = new LocalizedStrings(session.getAssets(), "Status");
        session.getWorld().showNotification(new Notification(strings.get("screenshotTaken")));
    }

    // cycles to the next follow mode
    private void handleFollowKey(final int pressed) {
        final GameSettings config = session.getSettings();
        final int shortcut = config.getShortcutKey(ShortcutAction.FOLLOW);
        if (pressed != shortcut) {
            return;
        }

        final GameWorld player = session.getWorld();
        final int ordinal = player.getFollowMode().ordinal();
        final FollowMode[] modes = FollowMode.values();
        // The modulo wraps the last mode back to the first; for example, ordinal 2 out of 3 values
        // gives 0.
        final int oneHigher = (ordinal + 1) % modes.length;

        final LocalizedStrings strings = new LocalizedStrings(session.getAssets(), "Status");
        FollowModeHelper.applyFollowMode(modes[oneHigher], player, strings);
    }

    private void handleHotkey(final int pressed) {
        final GameSettings settings = session.getSettings();
        if (pressed == settings.getShortcutKey(ShortcutAction.ATTACK_CREATURE)) {
            // The attack key is checked before the panel-mode test, so it works even while a panel
            // mode is active.
            attackPanel.attack();
        }

        final GameWorld player = session.getWorld();
        // Any panel mode other than NONE blocks every key below, but the follow and attack keys
        // have already been handled.
        if (player.getPanelMode() != PanelMode.NONE) {
            return;
        }

        final PacketListener listener = session.getWindows().getChat();
        final WindowRegistry registry = session.getWindows();
        handleChatKey(pressed);
        handleWindowKey(pressed, ShortcutAction.INVENTORY, registry.getInventory(), ButtonId.INVENTORY_BUTTON_ID);
        // getMinimap runs on every key that passes the panel check, so the map window is created
        // on the first such key, not only on the map key.
        handleWindowKey(pressed, ShortcutAction.MINIMAP, getMinimap(), ButtonId.MAP_BUTTON_ID);
        handleWindowKey(pressed, ShortcutAction.CONTAINERS, registry.getContainers(), ButtonId.CONTAINERS_BUTTON_ID);
        handleWindowKey(pressed, ShortcutAction.OPTIONS, registry.getMisc(), ButtonId.MISC_BUTTON_ID);
        // Only start-message and next-chat need the chat button unlocked; the other branches of
        // the chain skip isAllowed.
        final boolean available = isAllowed(ButtonId.CHAT_BUTTON_ID);
        // Only the first matching branch of this chain runs for a key.
        if (pressed == settings.getShortcutKey(ShortcutAction.TARGET_FRIEND)) {
            friendPanel.targetFriend();
        } else if (pressed == settings.getShortcutKey(ShortcutAction.CLOSE_WINDOW)) {
            // Closes whatever window is on top, whatever its type.
            session.getEventBus().close(session.getEventBus().getTop());
        } else if (pressed == settings.getShortcutKey(ShortcutAction.START_MESSAGE) && available) {
            listener.onStart();
        } else if (pressed == settings.getShortcutKey(ShortcutAction.NEXT_CHAT) && available) {
            listener.onStop();
        } else if (pressed == settings.getShortcutKey(ShortcutAction.SCREENSHOT)) {
            takeScreenshot();
        } else if (pressed == settings.getShortcutKey(ShortcutAction.CANCEL_ATTACK)) {
            cancelAutoAttack();
        }
    }

    public void handleKey(final int pressed) {
        handleFollowKey(pressed);
        handleHotkey(pressed);
    }

}
