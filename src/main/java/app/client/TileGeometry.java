/*
 * Grid geometry and tile-occupancy tests on cell coordinates. Distance tests compare x and y only.
 * Occupancy tests read the north, south and west entries of a level's action descriptor and look
 * each one up in the tile bounds; isReachable combines occupancy with adjacency.
 */
package app.client;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.ObjectMap;

import app.data.Bounds;
import app.entity.Entity;
import app.data.GameDataProto.EntityDefinition;
import app.level.Level;
import app.proto.TileData.ActionDescriptor;
import app.proto.Body.Cell2;

public class TileGeometry {

    public static float getAngle(Cell2 source, Cell2 target) {
        if (source.equals(target)) {
            return 0;
        }

        var deltaX = target.getX() - source.getX();
        // Y is flipped so that larger y lies further down. Because x is passed first to atan2, 0
        // degrees points toward smaller y and angles grow clockwise: a target one cell east gives
        // 90, south gives 180 and west gives 270.
        var deltaY = source.getY() - target.getY();

        // Calculate angle in radians and normalize to [0, 360)
        var radians = MathUtils.atan2(deltaX, deltaY);
        var normalizedRadians = radians < 0 ? radians + MathUtils.PI2 : radians;

        return normalizedRadians * MathUtils.radiansToDegrees;
    }

    public static boolean isReachable(
        Cell2 current,
        Cell2 target,
        ActionDescriptor actions,
        Bounds tiles,
        ObjectMap<Cell2, Entity> creatures) {
        var isOccupied = isOccupied(target, actions, tiles, creatures);

        if (isOccupied) {
            return false;
        }

        var isTooFar = chebyshevDistance(current, target) > 1;

        // An occupied target is never reachable. A free target is reachable when it is within one
        // cell in x and y, including the current cell, and farther away only when one of its
        // descriptor entries is solid.
        return !isTooFar || isDangerousTile(actions, tiles);
    }

    public static int compareFloor(Cell2 source, Cell2 target)
    {
        // Floor 3 is mapped to -1, so it orders below floor 0. Source 3 against target 0 gives -1;
        // source 2 against target 3 gives 3.
        var sourceZ = source.getZ() == 3 ? -1 : source.getZ();
        var targetZ = target.getZ() == 3 ? -1 : target.getZ();

        return sourceZ - targetZ;
    }

    public static int chebyshevDistance(Cell2 tile1, Cell2 tile2) {
        var deltaX = Math.abs(tile1.getX() - tile2.getX());
        var deltaY = Math.abs(tile1.getY() - tile2.getY());

        return Math.max(deltaX, deltaY);
    }

    private static boolean blocksPath(EntityDefinition tile)
    {
        return tile.getBlockType() != EntityDefinition.BlockType.DOES_NOT_BLOCK;
    }

    public static boolean isOccupiedFor(Cell2 targetTile, Level currentLevel, Bounds tiles, ObjectMap<Cell2, Entity> creatures)
    {
        var actions = currentLevel.getActionDescriptor(targetTile);
        var isOccupied = isOccupied(targetTile, actions, tiles, creatures);

        return isOccupied;
    }

    private static boolean isOccupied(Cell2 targetTile, ActionDescriptor actions, Bounds tiles, ObjectMap<Cell2, Entity> creatures)
    {
        // The creature map is checked first. Then each present north, south and west entry is
        // tested, and the first blocking one ends the search.
        if (creatures.containsKey(targetTile)) {
            return true;
        }

        if (actions.hasNorth() && blocksPath(tiles.getTile(actions.getNorth()))) {
            return true;
        }

        if (actions.hasSouth() && blocksPath(tiles.getTile(actions.getSouth()))) {
            return true;
        }

        if (actions.hasWest() && blocksPath(tiles.getTile(actions.getWest()))) {
            return true;
        }

        return false;
    }

    public static boolean isAdjacent(Cell2 tile1, Cell2 tile2) {
        return isWithinRange(tile1, tile2, 1);
    }

    /**
     * A square window, equivalent to chebyshevDistance <= range. Floors are not compared, and
     * range 1 covers the eight neighbours plus the cell itself.
     */
    public static boolean isWithinRange(Cell2 tile1, Cell2 tile2, int range) {
        var isWithinX = Math.abs(tile1.getX() - tile2.getX()) <= range;
        var isWithinY = Math.abs(tile1.getY() - tile2.getY()) <= range;

        return isWithinX && isWithinY;
    }

    public static boolean isFarAway(Cell2 player, Cell2 target) {
        return Math.abs(player.getX() - target.getX()) > 20 || Math.abs(player.getY() - target.getY()) > 10;
    }

    public static boolean isOutOfView(Cell2 player, Cell2 target) {
        // True outside a 23 by 13 cell window centered on the player, since offsets of up to 11
        // and 6 still count as in view.
        return Math.abs(player.getX() - target.getX()) > 11 || Math.abs(player.getY() - target.getY()) > 6;
    }

    private static boolean hasMovementBlocker(EntityDefinition tile)
    {
        return tile.getFlags().getBlocksMovement();
    }

    /**
     * Unlike isOccupied, this ignores creatures and the block type, and reads only each entry's
     * blocks-movement flag.
     */
    public static boolean hasMovementBlockerAt(Cell2 targetTile, Level currentLevel, Bounds tiles)
    {
        var actions = currentLevel.getActionDescriptor(targetTile);

        if (actions.hasNorth() && hasMovementBlocker(tiles.getTile(actions.getNorth()))) {
            return true;
        }

        if (actions.hasSouth() && hasMovementBlocker(tiles.getTile(actions.getSouth()))) {
            return true;
        }

        if (actions.hasWest() && hasMovementBlocker(tiles.getTile(actions.getWest()))) {
            return true;
        }

        return false;
    }

    /**
     * Reads the hasCreature field of the tile entries rather than a creature map.
     */
    public static boolean isBlockedByCreature(Cell2 targetTile, Level level, Bounds tiles)
    {
        var flags = level.getActionDescriptor(targetTile);

        if (flags.hasNorth() && tiles.getTile(flags.getNorth()).hasCreature()) {
            return true;
        }

        if (flags.hasSouth() && tiles.getTile(flags.getSouth()).hasCreature()) {
            return true;
        }

        if (flags.hasWest() && tiles.getTile(flags.getWest()).hasCreature()) {
            return true;
        }

        return false;
    }

    private static boolean isSolidTile(EntityDefinition tile)
    {
        return tile.getFlags().getSolid();
    }

    /**
     * True when any present entry is solid; isReachable uses this to allow non-adjacent targets.
     */
    private static boolean isDangerousTile(ActionDescriptor actions, Bounds tiles)
    {
        if (actions.hasNorth() && isSolidTile(tiles.getTile(actions.getNorth()))) {
            return true;
        }

        if (actions.hasSouth() && isSolidTile(tiles.getTile(actions.getSouth()))) {
            return true;
        }

        if (actions.hasWest() && isSolidTile(tiles.getTile(actions.getWest()))) {
            return true;
        }

        return false;
    }
}
