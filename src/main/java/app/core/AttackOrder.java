/*
 * Consumes the world's pending map-change collection and turns it into either a network request or
 * a reward page. Each handleAction call first updates any reward page opened earlier. It then
 * sends ITEM_QUEST collections through tryDeliver, which sends a path update and opens the
 * inventory, and every other type through tryStartQuest, which shows a reward page over the
 * inventory. The pending collection is cleared only when the chosen method returns true, so a
 * refused one is tried again on the next call.
 */
package app.core;

import com.badlogic.gdx.utils.Array;

import app.screen.ClaimRewardPage;
import app.screen.InventoryWindow;
import app.screen.NpcDialogPanel;

import app.world.GameWorld;

import app.client.InventoryOps;

import app.proto.ClientMessage.ActionMessage;
import app.proto.ActionMessages.ClientRequest;
import app.proto.CaptchaProto.PathState;

import app.messages.QueuedAction;
import app.messages.QueuedAction.Kind;
import app.data.MapChangeModule.MapChangeCollection;

import app.context.GameContext;
import core.EventBus;

public class AttackOrder {

    private final GameContext session;
    /**
     * Holds the last reward page opened, which handleAction updates on every call until another
     * page replaces it.
     */
    private ClaimRewardPage questState;

    public AttackOrder(final GameContext session) {
        this.session = session;
    }

    /**
     * Returns the kind of the first queued world action, or null when the queue is empty.
     */
    private Kind findCurrentTarget() {
        final Array<QueuedAction> actions = session.getWorld().getQueuedActions();
        final QueuedAction action = actions.isEmpty() ? null : actions.first();
        return action != null ? action.getKind() : null;
    }

    // opens the reward page over the inventory unless another action is queued first
    private boolean tryStartQuest(final MapChangeCollection questItem) {
        final Kind current = findCurrentTarget();
        // An empty queue or a QUEST_COMPLETED head lets the page open, while any other queued kind
        // puts it off to a later call.
        if (current != null && current != Kind.QUEST_COMPLETED) {
            return false;
        }

        final EventBus stack = session.getEventBus();
        // Also waits while an NPC dialog is on top, so that dialog is not closed under the player.
        if (stack.getTop() instanceof NpcDialogPanel) {
            return false;
        }

        questState = new ClaimRewardPage(session, questItem);
        // The stack is emptied first, so the inventory and then the reward page shown over it are
        // the only windows left.
        stack.closeAll();
        stack.open(session.getWindows().getInventory());
        stack.show(questState);
        return true;
    }

    // sends a path request for the target and shows the inventory
    private boolean tryDeliver(final MapChangeCollection questItem) {
        final GameWorld player = session.getWorld();
        final int remaining = InventoryOps.getRemainingCapacity(player);
        // Refused when adjustIndex gives zero for the remaining backpack capacity, or while a path
        // state is already stored.
        if (InventoryOps.adjustIndex(player.getBackpack(), remaining) == 0 || player.getPathState() != null) {
            return false;
        }

        final PathState data = PathState.newBuilder()
                .setTargetId(String.valueOf(questItem.getId())).setStep(0).build();

        session.getActionQueue().send(ActionMessage.newBuilder()
                .setClientRequest(ClientRequest.newBuilder().setPathUpdate(data)).build());
        // Storing the sent state is what makes the check above refuse further deliveries until the
        // path state is cleared elsewhere.
        player.setPathState(data);

        final EventBus stack = session.getEventBus();
        // If the inventory is already on top, other windows are left open and the call still
        // counts as done.
        if (stack.getTop() instanceof InventoryWindow) {
            return true;
        }
        stack.closeAll();
        stack.open(session.getWindows().getInventory());
        return true;
    }

    public void handleAction() {
        if (questState != null) {
            questState.update();
        }

        final MapChangeCollection questItem = session.getWorld().getMapChangeCollection();
        if (questItem == null) {
            return;
        }

        final MapChangeCollection.Type equipmentItem = questItem.getType();
        if (equipmentItem == MapChangeCollection.Type.ITEM_QUEST) {
            if (tryDeliver(questItem)) {
                session.getWorld().setMapChangeCollection(null);
            }
        } else {
            if (tryStartQuest(questItem)) {
                session.getWorld().setMapChangeCollection(null);
            }
        }
    }

}
