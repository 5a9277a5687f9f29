/*
 * Breadth-first search over a tile grid that returns the moves from a request's start to its goal.
 * findPath expands tiles in the order they are found and records each tile's step count in a
 * distance map, which also marks it visited. It skips tiles that are out of range or are blocked
 * by terrain, by units or by friendly-cost entries. When the goal is first reached, buildPath
 * turns the counts into a forward list of Directions. An unreachable goal, a goal equal to the
 * start or a zero step limit gives an empty list.
 */
package game.movement;

import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.OrderedSet;

import app.data.Bounds;
import app.proto.Body.Cell2;
import app.proto.Body.BodyPart.Direction;
import app.level.Level;
import app.client.GameConstants;
import app.client.TileCache;
import app.client.TileGeometry;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PathFinder {
    private final Level level;
    private final TileCache grid;
    private final Bounds bounds;
    /**
     * Only its keys are read: with ignoreFriendly set, any tile that is a key here counts as
     * blocked.
     */
    private final ObjectIntMap<Cell2> costs;

    public PathFinder(Level level, Bounds bounds,
                      ObjectIntMap<Cell2> costs, TileCache grid) {
        this.level = level;
        this.bounds = bounds;
        this.costs = costs;
        this.grid = grid;
    }

    // A blocked goal tile is only accepted when allowDiagonal is set.
    private boolean isBlocked(Cell2 neighbour, Cell2 goal, boolean allowDiagonal,
                              boolean isTerrain, boolean isOccupied) {
        boolean isGoal = neighbour.equals(goal);
        if (isGoal) {
            if (isTerrain || isOccupied) {
                if (!allowDiagonal) {
                    return true;
                }
            }
        } else if (isTerrain || isOccupied) {
            return true;
        }
        return false;
    }

    // Walks back from the goal along decreasing costs, then turns the result into forward moves.
    private List<Direction> buildPath(ObjectIntMap<Cell2> distances,
                                      Cell2 start, Cell2 dest) {
        List<Direction> out = new LinkedList<>();
        // Each pass steps to a neighbour with a lower distance, so the directions are recorded
        // from goal to start and point backwards. Example: start (0,0) and goal (2,0), with
        // (1,0)=1 and (2,0)=2, give [WEST, WEST], which is reversed and flipped to [EAST, EAST].
        while (!dest.equals(start)) {
            int destCost = distances.get(dest, -1);
            Direction direction = bestDirection(distances, dest, destCost);
            out.add(direction);
            dest = Directions.neighbourTile(dest, direction, grid);
        }
        Collections.reverse(out);
        List<Direction> corrected = new LinkedList<>();
        for (Direction dir : out) {
            corrected.add(Directions.opposite(dir));
        }
        return corrected;
    }

    private Direction bestDirection(ObjectIntMap<Cell2> distances, Cell2 cell,
                                    int originalCost) {
        // -1 marks an unvisited tile. The first lower-cost neighbour in
        // GameConstants.cardinalDirections order wins, so that order decides between equal routes.
        for (Direction dir : GameConstants.cardinalDirections) {
            int cost = distances.get(Directions.neighbourTile(cell, dir, grid), -1);
            if (cost != -1 && cost < originalCost)
                return dir;
        }
        return Direction.UNKNOWN;
    }

    private boolean isOutOfRange(Cell2 start, Cell2 end, int maxSteps) {
        // The limit applies to each axis separately, giving a square around the start rather than
        // a cap on path length.
        return Math.abs(start.getX() - end.getX()) > maxSteps ||
                Math.abs(start.getY() - end.getY()) > maxSteps;
    }

    // Breadth-first search from the start tile towards the goal.
    public List<Direction> findPath(PathRequest request) {
        // OrderedSet acts as a FIFO queue through removeIndex(0), which gives breadth-first order.
        OrderedSet<PathNode> nodes = new OrderedSet<>();
        ObjectIntMap<Cell2> distances = new ObjectIntMap<>();

        PathNode startNode = new PathNode(request.getStart(), 0);
        nodes.add(startNode);
        distances.put(startNode.tile, startNode.cost);

        while (!nodes.isEmpty()) {
            PathNode node = nodes.removeIndex(0);
            for (Direction direction : GameConstants.cardinalDirections) {
                Cell2 neighbour = Directions.neighbourTile(node.tile, direction, grid);
                boolean isIgnoreFriendly = request.isIgnoreFriendly()
                        && costs.containsKey(neighbour);
                // Precedence groups this as (blocker and not ignorePassable) or friendly-cost
                // tile, so ignorePassable does not lift the friendly rule.
                boolean isTerrain = TileGeometry.hasMovementBlockerAt(neighbour, level, bounds)
                        && !request.isIgnorePassable() || isIgnoreFriendly;
                boolean isOccupied = TileGeometry.isOccupiedFor(neighbour, level, bounds, request.getUnits());
                Cell2 dest = request.getGoal();
                boolean allowDiagonal = request.isAllowDiagonal();

                if (distances.containsKey(neighbour) ||
                        isOutOfRange(request.getStart(), neighbour, request.getMaxSteps()) ||
                        isBlocked(neighbour, dest, allowDiagonal, isTerrain, isOccupied)) {
                    continue;
                }

                PathNode newPath = new PathNode(neighbour, node.cost + 1);
                // The cost is recorded on discovery, so each tile is queued once, with its
                // shortest step count.
                distances.put(newPath.tile, newPath.cost);

                // The goal is checked on discovery, so the search ends before the rest of its
                // layer is expanded.
                if (newPath.tile.equals(dest)) {
                    return buildPath(distances, startNode.tile, dest);
                }
                nodes.add(newPath);
            }
        }
        return Collections.emptyList();
    }

    private static final class PathNode implements Comparable<PathNode> {
        private final Cell2 tile;
        private final int cost;

        PathNode(Cell2 tile, int cost) {
            this.tile = tile;
            this.cost = cost;
        }

        @Override
        public int compareTo(PathNode other) {
            // Orders nodes by ascending step count.
            return cost - other.cost;
        }
    }
}
