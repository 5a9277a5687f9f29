/*
 * Mutable, chainable parameter set for PathFinder.findPath. Every setter returns this, and reset
 * restores the defaults so one instance can be reused across searches.
 */
package game.movement;

import com.badlogic.gdx.utils.ObjectMap;

import app.entity.Entity;
import app.proto.Body.Cell2;

public class PathRequest {
    private Cell2 start;
    private Cell2 goal;
    private ObjectMap<Cell2, Entity> units;
    /**
     * When set, PathFinder blocks tiles that are keys in its own costs map.
     */
    private boolean ignoreFriendly;
    /**
     * When set, movement blockers from TileGeometry stop counting as terrain.
     */
    private boolean ignorePassable;
    /**
     * PathFinder treats this as a per-axis distance limit from start; the reset value 0 puts every
     * neighbour out of range.
     */
    private int maxSteps;
    /**
     * In PathFinder this only lets the search enter a goal tile that is blocked by terrain or by a
     * unit.
     */
    private boolean allowDiagonal;

    public PathRequest reset() {
        start = null;
        goal = null;
        units = null;
        ignoreFriendly = false;
        ignorePassable = false;
        maxSteps = 0;
        allowDiagonal = false;
        return this;
    }

    public ObjectMap<Cell2, Entity> getUnits() {
        return units;
    }

    public Cell2 getGoal() {
        return goal;
    }

    public boolean isAllowDiagonal() {
        return allowDiagonal;
    }

    public boolean isIgnoreFriendly() {
        return ignoreFriendly;
    }

    public boolean isIgnorePassable() {
        return ignorePassable;
    }

    public int getMaxSteps() {
        return maxSteps;
    }

    public Cell2 getStart() {
        return start;
    }

    public PathRequest setUnits(ObjectMap<Cell2, Entity> units) {
        this.units = units;
        return this;
    }

    public PathRequest setGoal(Cell2 goal) {
        this.goal = goal;
        return this;
    }

    public PathRequest setAllowDiagonal(boolean allowDiagonal) {
        this.allowDiagonal = allowDiagonal;
        return this;
    }

    public PathRequest setIgnoreFriendly(boolean ignoreFriendly) {
        this.ignoreFriendly = ignoreFriendly;
        return this;
    }

    public PathRequest setIgnorePassable(boolean ignorePassable) {
        this.ignorePassable = ignorePassable;
        return this;
    }

    public PathRequest setMaxSteps(int maxSteps) {
        this.maxSteps = maxSteps;
        return this;
    }

    public PathRequest setStart(Cell2 start) {
        this.start = start;
        return this;
    }
}
