/*
 * Guards leaving a battle. One helper decides from the world's effect map whether leaving is
 * allowed. A second stores a pending request in the world, but only if leaving is allowed and no
 * request is already pending, and shows an error notification otherwise. A third sends the leave
 * message once per pending request. performIfAllowed must run before leaveBattle, because
 * leaveBattle does nothing until a request is stored.
 */
package app.ui;

import app.proto.ShopProto;
import app.combat.CombatModel;
import app.client.BattleChecks;
import app.entity.FlaggedEntry;
import app.model.Notification;
import app.assets.Assets;
import app.net.ActionQueue;
import app.proto.ClientMessage;
import app.proto.CaptchaProto;
import app.util.LocalizedStrings;
import app.world.GameWorld;
import game.input.stats.StatsReporter;

import com.badlogic.gdx.utils.ObjectMap;

public class ActionGuards {

    /**
     * Leaving is allowed when the effect map shows no battle, or when a protection-zone entry is
     * present, which overrides being in battle.
     */
    public static boolean isSafeToLogout(GameWorld world) {
        ObjectMap<CombatModel.CombatInfo.CombatKind, FlaggedEntry> flaggedEntries = world.getEffects();

        boolean hasFlaggedEntries = flaggedEntries.containsKey(CombatModel.CombatInfo.CombatKind.PROTECTION_ZONE);
        return !BattleChecks.isInBattle(flaggedEntries) || hasFlaggedEntries;
    }

    public static void performIfAllowed(ShopProto.ActionRequest request, GameWorld world, Assets assets) {
        LocalizedStrings strings = new LocalizedStrings(assets, "Status");

        if (!isSafeToLogout(world)) {
            world.showNotification(new Notification(strings.get("logoutInBattle"), Notification.NotificationType.ERROR));
            return;
        }

        // The pending request to leave the world, which ConnectScreen reads after the leave.
        if (world.getTutorial() != null) {
            world.showNotification(new Notification(strings.get("notPossible"), Notification.NotificationType.ERROR));
            return;
        }

        world.setTutorial(request);
    }

    public static void leaveBattle(GameWorld world, ActionQueue queue, StatsReporter reporter) {
        // Returns early if no request is pending or the dirty flag is already set, so the report
        // and message go out at most once while the flag stays set.
        if (world.getTutorial() == null || world.isDirty()) return;

        // The flag is set before the report and the message, so a repeat call with the same
        // pending request does nothing.
        world.setDirty(true);
        reporter.sendReport();

        queue.send(ClientMessage.ActionMessage.newBuilder()
                .setSettingsUpdate(CaptchaProto.SettingsUpdate.newBuilder().setLeaveBattle(CaptchaProto.LeaveFlag.getDefaultInstance()))
                .build());
    }
}
