package app.sync2;

import app.messages.QueuedAction;

import app.world.GameWorld;

import com.badlogic.gdx.utils.Array;

/**
 * The world's queue of notices, shown to the player one after another.
 */
class ActionQueue {

    static void enqueue(QueuedAction action, GameWorld world) {
        world.getQueuedActions().add(action);
    }

    /**
     * Drops every queued notice of the kind, the one on screen included.
     */
    static void cancelKind(QueuedAction.Kind kind, GameWorld world) {
        Array<QueuedAction> queue = world.getQueuedActions();
        for (int i = queue.size - 1; i >= 0; i--) {
            if (queue.get(i).getKind() == kind) {
                queue.removeIndex(i);
            }
        }
    }
}
