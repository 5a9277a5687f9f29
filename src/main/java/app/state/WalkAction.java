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
}
