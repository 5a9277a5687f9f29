/*
 * Static helpers for four-way grid movement on Cell2 tiles, where north lowers Y and east raises
 * X. A neighbour cell comes either from a builder copy of the cell or from a TileCache lookup at
 * the shifted coordinates with Z kept. The move methods store that cell back on the unit, and the
 * turning helper uses the clock to face a target after a pause.
 */
package game.movement;

import app.entity.Entity;
import app.proto.Body.Cell2;
import app.proto.Body.BodyPart.Direction;
import app.util.Clock;
import app.client.TileCache;

public class Directions {

    public static boolean isHorizontal(Direction dir) {
        return dir == Direction.EAST || dir == Direction.WEST;
    }

    /**
     * Directions outside the four cardinal ones map to UNKNOWN.
     */
    public static Direction opposite(Direction dir) {
        return switch (dir) {
            case NORTH -> Direction.SOUTH;
            case SOUTH -> Direction.NORTH;
            case EAST -> Direction.WEST;
            case WEST -> Direction.EAST;
            default -> Direction.UNKNOWN;
        };
    }

    // Turns the unit towards the target once it has not moved for a while.
    public static void turnUnitIfStuck(Entity unit, Cell2 target,
                                       Clock clock) {
        if (unit == null || unit.getCell().equals(target))
            return;
        if (clock.now() - unit.getLastMoveTime() >= 2500) {
            Cell2 cell = unit.getCell();
            int diffX = cell.getX() - target.getX();
            int diffY = cell.getY() - target.getY();
            // Ties go to the horizontal axis, and the differences are unit minus target, so a
            // positive diffX means the target lies west. Example: unit (5,3) and target (2,4) give
            // diffX 3 and diffY -1, so 3 - 1 >= 0 and the unit faces WEST.
            if (Math.abs(diffX) - Math.abs(diffY) >= 0) {
                unit.setFacing(
                        (diffX > 0) ? Direction.WEST : Direction.EAST);
            } else {
                unit.setFacing(
                        (diffY > 0) ? Direction.NORTH : Direction.SOUTH);
            }
        }
    }

    public static void moveUnitDirection(Entity unit, Direction dir) {
        unit.setCell(shiftTileBuilder(unit.getCell(), dir));
    }

    public static void moveUnitOnGrid(Entity unit, Direction dir,
                                      TileCache cache) {
        unit.setCell(neighbourTile(unit.getCell(), dir, cache));
    }

    public static void faceAndMoveUnit(Entity unit, Direction dir) {
        // The cell is replaced through shiftTileBuilder, not the tile cache, before the facing
        // changes.
        moveUnitDirection(unit, dir);
        unit.setFacing(dir);
    }

    public static Cell2 shiftTileBuilder(Cell2 start, Direction direction) {
        // The builder copy keeps Z and the other fields. Only one axis changes, and an unknown
        // direction builds an equal copy of start.
        Cell2.Builder destination = start.toBuilder();
        switch (direction) {
            case NORTH -> destination.setY(destination.getY() - 1);
            case EAST -> destination.setX(destination.getX() + 1);
            case SOUTH -> destination.setY(destination.getY() + 1);
            case WEST -> destination.setX(destination.getX() - 1);
            default -> {
            }
        }
        return destination.build();
    }

    public static Cell2 neighbourTile(Cell2 start, Direction direction,
                                     TileCache cache) {
        // The offsets match shiftTileBuilder, but the cell comes from the cache. An unknown
        // direction returns start itself rather than a new cell.
        return switch (direction) {
            case NORTH -> cache.getOrCreatePosition(start.getX(), start.getY() - 1,
                    start.getZ());
            case EAST -> cache.getOrCreatePosition(start.getX() + 1, start.getY(),
                    start.getZ());
            case SOUTH -> cache.getOrCreatePosition(start.getX(), start.getY() + 1,
                    start.getZ());
            case WEST -> cache.getOrCreatePosition(start.getX() - 1, start.getY(),
                    start.getZ());
            default -> start;
        };
    }
}
