/*
 * Holds a queue of steps for one player profile plus a countdown timer that controls when a new
 * step may be planned. tick drains the timer and drops the current step once it is complete.
 * planStep creates a step only after the timer runs out, and nextDirection consumes queued steps,
 * resetting the timer to each step's remaining length.
 */
package game.movement;

import app.entity.PlayerProfile;
import app.proto.Body.BodyPart.Direction;

import java.util.LinkedList;
import java.util.List;

public class StepPlanner {
    private PlayerProfile unit;
    private final List<Step> queue;
    private Step current;
    private float timer;

    public StepPlanner(PlayerProfile unit) {
        this.unit = unit;
        queue = new LinkedList<>();
    }

    public Direction nextDirection() {
        if (queue.isEmpty()) {
            return Direction.UNKNOWN;
        } else {
            Step step = queue.remove(0);
            // Read before advance, which would make the remaining length zero.
            timer = step.getRemaining();
            step.advance();
            return step.getDirection();
        }
    }

    public Step pollQueue() {
        // LinkedList.remove(0) throws IndexOutOfBoundsException on an empty queue.
        return queue.remove(0);
    }

    public Step getCurrent() {
        return current;
    }

    public List<Step> getQueue() {
        return queue;
    }

    public void requeueCurrent() {
        queue.add(current);
    }

    public void setUnit(PlayerProfile unit) {
        this.unit = unit;
    }

    public void tick(float delta) {
        if (current != null && current.isComplete()) {
            current = null;
        }
        timer = Math.max(0f, timer - delta);
    }

    // No new step while the queue holds five steps or the timer is still running.
    public Step planStep(Direction dir, float speed) {
        if (queue.size() != 5 && !(timer > 0f)) {
            // The planned step is not queued here; requeueCurrent adds it.
            current = StepFactory.createStepForBody(unit, dir, speed);
            return current;
        }
        return null;
    }
}
