/*
 * Turns key presses and touchpad input into move requests sent through the ActionQueue. Input is
 * first ranked by queueMove, queueFromPair or setControlState into order and weights, which hold
 * each direction at most once, sorted by falling weight; flushMoves then tries them under the
 * free-movement and walk-around settings and empties both. processQueued is a separate path that
 * sends the facing direction from FacingHelper or, when there is none, the next direction from
 * MovementDirector. Each send goes through sendMove after WorldStage.canMove accepts the
 * direction.
 */
package app.core;

import app.world.GameContext;
import app.world.GameWorld;
import app.world.WorldStage;
import app.proto.Body.BodyPart.Direction;
import game.movement.Step;
import game.movement.StepStats;
import app.proto.ClientMessage;
import app.proto.EventRequest;
import app.client.GameSettings;
import app.core.MovePair;
import app.net.ActionQueue;
import app.assets.Assets;
import app.ui3.TouchpadWidget;

import com.badlogic.gdx.Input;

import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntFloatMap;

public class MoveQueue {

    private final GameWorld player;
    private final WorldStage inventory;
    private final ActionQueue messageSink;
    private final MovementDirector queueReader;
    private final FacingHelper moveSource;
    /**
     * Weight per direction number; order lists the same numbers by falling weight, and flushMoves
     * clears both together.
     */
    private final IntFloatMap weights;
    private final IntArray order;
    private final GameSettings profile;

    /**
     * Returns true whenever the facing source has a direction, even if canMove rejects it, so
     * processQueued then ignores the director's direction.
     */
    private boolean playFromSource() {
        Direction direction = moveSource.facingDirection();
        if (direction == Direction.UNKNOWN) {
            return false;
        }
        player.getStats().record(direction);
        float speed = moveSource.speed();
        if (inventory.canMove(direction, true, speed)) {
            sendMove(direction);
        }
        return true;
    }

    /**
     * Any pending step blocks every direction; with free movement only a step on the same axis
     * blocks, otherwise any unfinished step does.
     */
    private boolean isBlocked(Direction direction) {
        if (!player.getPendingSteps().isEmpty()) {
            return true;
        }
        Step.StepList stepList = player.getStepLists().get(player.getPlayerId());
        if (profile.isFreeMovementEnabled()) {
            return StepStats.hasStepInAxis(stepList, direction);
        }
        return StepStats.hasIncompleteStep(stepList);
    }

    /**
     * Returns true when blocked or when the move was sent, and false only when canMove refuses;
     * the third argument only decides whether the direction is recorded in stats.
     */
    private boolean tryMove(Direction direction, float weight, boolean ignoreCollision) {
        if (isBlocked(direction)) {
            return true;
        }
        player.setWalkAction(null);
        if (ignoreCollision) {
            player.getStats().record(direction);
        }
        if (!inventory.canMove(direction, false, weight)) {
            return false;
        }
        sendMove(direction);
        return true;
    }

    /**
     * Sums the queued weights, a missing one counting as 1, and floors the sum at 1: 0.6 and 0.3
     * give 1.0, so weights are never scaled up, while 0.8 and 0.7 give 1.5.
     */
    private float totalWeight() {
        float totalWeight = 0.0f;
        for (int i = 0; i < order.size; ++i) {
            int key = order.get(i);
            totalWeight += weights.get(key, 1.0f);
        }
        return totalWeight < 1.0f ? 1.0f : totalWeight;
    }

    public MoveQueue(GameContext context, GameSettings settings, Assets assets, ActionQueue messageSink) {
        player = context.getGame();
        inventory = context.getStage();
        profile = settings;
        this.messageSink = messageSink;
        queueReader = new MovementDirector(assets, context, settings);
        moveSource = new FacingHelper(player);
        weights = new IntFloatMap();
        order = new IntArray();
    }

    public void processQueued() {
        // The director is asked on every call, even when the facing source ends up supplying the
        // move.
        Direction direction = queueReader.nextDirection();
        if (!playFromSource() && direction != null) {
            player.getStats().record(direction);
            if (inventory.canMove(direction, true, 0.0f)) {
                sendMove(direction);
            }
        }
    }

    /**
     * Divides the weight by the normalization, so 0.8 over 1.5 is about 0.53; without free
     * movement the weight is forced to 0 and every tried direction is recorded, with it only the
     * top-ranked one is.
     */
    private boolean tryRankedMove(int index, float normalization, boolean allowFreeMovement) {
        int keyCode = order.get(index);
        Direction direction = Direction.forNumber(keyCode);
        float weight = weights.get(keyCode, 1.0f) / normalization;
        if (!allowFreeMovement) {
            weight = 0.0f;
        }
        return tryMove(direction, weight, index == 0 || !allowFreeMovement);
    }

    private void sendMove(Direction direction) {
        ClientMessage.ActionMessage request = ClientMessage.ActionMessage.newBuilder()
                .setTargetUpdateList(EventRequest.TargetUpdateList.newBuilder()
                        .addUpdate(EventRequest.MoveTarget.newBuilder().setDirection(direction)))
                .build();
        messageSink.send(request);
    }

    /**
     * Key presses rank at full weight 1.0, so they stay ahead of lighter touchpad parts, and among
     * equal weights they go after entries already queued.
     */
    public void queueMove(int keyCode) {
        rankMove(keyCode, 1.0f);
    }

    /**
     * Scales each part by the touchpad sensitivity and caps it at 1; with sensitivity 1.5, parts
     * 0.8 and 0.3 become 1.0 and 0.45.
     */
    public void queueFromPair(MovePair pair) {
        float sensitivity = profile.getTouchpadSensitivity();
        float weightA = Math.min(pair.getWeightA() * sensitivity, 1.0f);
        rankMove(pair.getMoveA(), weightA);
        float weightB = Math.min(pair.getWeightB() * sensitivity, 1.0f);
        rankMove(pair.getMoveB(), weightB);
    }

    /**
     * Queues the pull of the touchpad knob while it is held: its horizontal and vertical parts, as
     * the arrow keys they stand for, the larger part first, each weighted by how far the knob is
     * pulled that way. A part of 0 is left out.
     */
    public void setControlState(TouchpadWidget knob) {
        if (!knob.isTouched()) {
            return;
        }
        float x = knob.getKnobPercentX();
        float y = knob.getKnobPercentY();
        int horizontal = x < 0f ? Input.Keys.LEFT : Input.Keys.RIGHT;
        int vertical = y < 0f ? Input.Keys.DOWN : Input.Keys.UP;
        // Equal parts put the horizontal direction first; for x 0.8 and y -0.3 this queues RIGHT
        // at 0.8, then DOWN at 0.3.
        boolean horizontalFirst = Math.abs(x) >= Math.abs(y);
        int moveA = horizontalFirst ? horizontal : vertical;
        float weightA = horizontalFirst ? Math.abs(x) : Math.abs(y);
        if (weightA == 0f) {
            return;
        }
        float weightB = horizontalFirst ? Math.abs(y) : Math.abs(x);
        // A direction already queued keeps its first weight, so repeating moveA leaves it alone.
        int moveB = weightB == 0f ? moveA : horizontalFirst ? vertical : horizontal;
        queueFromPair(new MovePair(moveA, weightA, moveB, weightB));
    }

    /**
     * Skips unknown keys and directions already queued, then inserts before the first entry with a
     * strictly lower weight, keeping order sorted from high to low with earlier arrivals first
     * among equals; with [1.0, 0.4] queued, a new 0.6 goes to index 1.
     */
    private void rankMove(int keyCode, float weight) {
        Direction direction = DirectionFromKey.directionFromKeyCode(keyCode);
        int number = direction.getNumber();
        if (direction == Direction.UNKNOWN) {
            return;
        }
        if (weights.containsKey(number)) {
            return;
        }
        int insertIndex = order.size;
        for (int i = 0; i < order.size; ++i) {
            int key = order.get(i);
            if (weights.get(key, 1.0f) < weight) {
                insertIndex = i;
                break;
            }
        }
        order.insert(insertIndex, number);
        weights.put(number, weight);
    }

    public void flushMoves() {
        boolean freeMovement = profile.isFreeMovementEnabled();
        float totalWeight = freeMovement ? totalWeight() : 1.0f;
        // Without free movement and without walk-around only the top move is tried; otherwise
        // every queued move may be tried.
        int maxAttempts = !freeMovement && !profile.isWalkAroundObjectsEnabled() ? 1 : Integer.MAX_VALUE;
        int attemptCount = Math.min(order.size, maxAttempts);
        for (int i = 0; i < attemptCount; ++i) {
            if (tryRankedMove(i, totalWeight, freeMovement)) {
                // Without free movement the first move that is sent or blocked ends the loop, so
                // walk-around moves on to the next direction only when canMove refuses; with free
                // movement every move is tried, so both axes can be sent.
                if (!freeMovement) {
                    break;
                }
            }
        }
        // Both are cleared after each flush, so input must be queued again before the next flush.
        order.clear();
        weights.clear();
    }
}
