package app.state;

import app.proto.Body.Cell2;

/**
 * A walk the player asked for: the cell to reach, how far to search for a way, and whether to report a failed search.
 */
public class WalkAction {
    private Cell2 target;
    private int range;
    private boolean allowDiagonal;
    private boolean autoWalk;
    private boolean following;
    private boolean arrived;
    private boolean ignoreFriendly;
    private boolean notifyOnFailure;
    private boolean pathfinding;

    public Cell2 getTarget() {
        return target;
    }

    public WalkAction setTarget(Cell2 target) {
        this.target = target;
        return this;
    }

    public int getRange() {
        return range;
    }

    public WalkAction setRange(int range) {
        this.range = range;
        return this;
    }

    public boolean isAllowDiagonal() {
        return allowDiagonal;
    }

    public WalkAction setAllowDiagonal(boolean allowDiagonal) {
        this.allowDiagonal = allowDiagonal;
        return this;
    }

    public boolean isAutoWalk() {
        return autoWalk;
    }

    public WalkAction setAutoWalk(boolean autoWalk) {
        this.autoWalk = autoWalk;
        return this;
    }

    public boolean isFollowing() {
        return following;
    }

    public WalkAction setFollowing(boolean following) {
        this.following = following;
        return this;
    }

    public boolean isArrived() {
        return arrived;
    }

    public WalkAction setArrived(boolean arrived) {
        this.arrived = arrived;
        return this;
    }

    public boolean isIgnoreFriendly() {
        return ignoreFriendly;
    }

    public WalkAction setIgnoreFriendly(boolean ignoreFriendly) {
        this.ignoreFriendly = ignoreFriendly;
        return this;
    }

    public boolean isNotifyOnFailure() {
        return notifyOnFailure;
    }

    public WalkAction setNotifyOnFailure(boolean notifyOnFailure) {
        this.notifyOnFailure = notifyOnFailure;
        return this;
    }

    /**
     * Whether the way is searched around obstacles; the search runs for every walk.
     */
    public WalkAction setPathfinding(boolean pathfinding) {
        this.pathfinding = pathfinding;
        return this;
    }

    /**
     * A walk the player started reports a failed search.
     */
    public WalkAction setUserInitiated(boolean userInitiated) {
        return setNotifyOnFailure(userInitiated);
    }

    /**
     * A walk that stops on reaching a cell next to the target ends there, as an arrived walk does.
     */
    public WalkAction setStopOnHit(boolean stopOnHit) {
        return setArrived(stopOnHit);
    }
}
