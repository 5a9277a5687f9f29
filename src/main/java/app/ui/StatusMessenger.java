/*
 * Checks target-lock and combat-effect state, and when a check fires it shows a localized
 * notification from the Status strings and usually drops the target. checkAll runs four checks in
 * order: secondary lock expiry, primary lock expiry, protection zone, then training. Dropping a
 * target means sending the server a target update with id -1, and in the two effect checks also
 * setting the local target timer to -1.
 */
package app.ui;

import app.net.ActionQueue;
import app.util.LocalizedStrings;
import app.model.Notification;
import app.entity.PlayerProfile;
import app.combat.CombatModel.CombatInfo.CombatKind;
import app.assets.Assets;
import app.world.GameWorld;
import app.world.WorldUpdater;
import app.proto.ClientMessage;
import app.proto.EventRequest;

public class StatusMessenger {
    private final WorldUpdater game;
    private final ActionQueue messages;
    private final GameWorld gameState;
    private final Assets context;

    public StatusMessenger(WorldUpdater game, GameWorld gameState, ActionQueue messages, Assets context) {
        this.game = game;
        this.gameState = gameState;
        this.messages = messages;
        this.context = context;
    }

    private void clearTarget() {
        // Id -1 is the value this class uses for no target.
        EventRequest.TargetUpdate clear = EventRequest.TargetUpdate.newBuilder().setTargetId(-1L).build();
        messages.send(ClientMessage.ActionMessage.newBuilder().setTargetUpdateList(EventRequest.TargetUpdateList.newBuilder()
                .setTargetUpdate(clear).build()
        ).build());
    }

    private void checkTargetLost() {
        // Only notifies; unlike the primary lock check, no clear message is sent.
        if (game.expireSecondaryLock()) {
            LocalizedStrings strings = new LocalizedStrings(context, "Status");
            gameState.showNotification(new Notification(strings.get("targetLost")));
        }
    }

    private void checkLostAfterReset() {
        if (!game.expirePrimaryLock()) {
            return;
        }
        LocalizedStrings strings = new LocalizedStrings(context, "Status");
        gameState.showNotification(new Notification(strings.get("targetLost")));
        clearTarget();
    }

    private void checkTraining() {
        long targetId = gameState.getTargetTimer().getTargetId();
        // An id with no entity gives null, which is not a PlayerProfile, so the check does not
        // fire.
        boolean hasPlayerTarget = gameState.getEntities().get(targetId) instanceof PlayerProfile;
        if (gameState.getEffects().containsKey(CombatKind.TRAINING) && hasPlayerTarget) {
            LocalizedStrings strings = new LocalizedStrings(context, "Status");
            gameState.showNotification(new Notification(strings.get("trainingAndTargetingPlayer"), Notification.NotificationType.ERROR));
            // Clears the local timer as well as telling the server.
            gameState.getTargetTimer().setTargetId(-1L);
            clearTarget();
        }
    }

    private void checkProtectionZone() {
        boolean hasTarget = gameState.getTargetTimer().getTargetId() != -1L;
        if (hasTarget && gameState.getEffects().containsKey(CombatKind.PROTECTION_ZONE)) {
            LocalizedStrings strings = new LocalizedStrings(context, "Status");
            gameState.showNotification(new Notification(strings.get("inProtectionZoneWithTarget"), Notification.NotificationType.ERROR));
            gameState.getTargetTimer().setTargetId(-1L);
            clearTarget();
        }
    }

    public void checkAll() {
        checkTargetLost();
        checkLostAfterReset();
        // Protection zone runs first, so when both apply it sets the target id to -1 before
        // checkTraining reads it.
        checkProtectionZone();
        checkTraining();
    }
}
