/*
 * Picks the player's next step direction each time nextDirection is called, trying three sources
 * in order: follow target, follow friendly target, then the current walk action. A source returns
 * null when it does not apply, so the next one is tried. It returns UNKNOWN when it applies but
 * the player should not step now, and nextDirection turns UNKNOWN into null. All paths come from
 * one PathFinder built over the pool that was current at construction. Walk-action steps are
 * cached in the game's direction queue between calls.
 */
package app.core;

import app.state.WalkAction;
import app.client.GameSettings;
import app.client.TileGeometry;
import app.client.VisibleCreatureFinder;
import app.data.GameData;
import app.proto.Body.BodyPart.Direction;
import app.proto.Body.Cell2;
import app.data.GameDataProto.MapInfo;
import app.level.Level;
import app.data.MapData;
import app.entity.Entity;
import app.model.Notification;
import app.assets.Assets;
import app.util.LocalizedStrings;
import app.ui.LevelUtil;
import app.world.GameContext;
import app.world.GameWorld;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Queue;
import game.movement.PathFinder;
import game.movement.PathRequest;
import java.util.List;

public class MovementDirector {

    private final Assets assets;
    private final GameContext state;
    private final GameSettings world;
    private final PathFinder pathfinder;
    private final VisibleCreatureFinder navCache;
    private final PathRequest pathBuilder;
    /**
     * The walk action the direction queue was last filled for. It is compared by identity to spot
     * a new walk action.
     */
    private WalkAction lastPath;

    public MovementDirector(Assets assets, GameContext state, GameSettings world) {
        this.assets = assets;
        this.state = state;
        this.world = world;
        GameData.Definitions data = state.getSession().definitions();
        MapData tiles = data.getMaps();
        GameWorld game = state.getGame();
        MapInfo source = tiles.get(game.getPool());
        Level map = new Level(source, game.getTileEntries());
        // Per-cell costs from the house tiles of the current pool. They go to the pathfinder
        // together with the tile definitions.
        ObjectIntMap<Cell2> cost = LevelUtil.getHouseTiles(game.getPool(), state.getSession());
        pathfinder = new PathFinder(map, data.getTiles(), cost, state.getSettings());
        navCache = new VisibleCreatureFinder();
        pathBuilder = new PathRequest();
    }

    private Direction nullIfUnknown(Direction d) {
        return d == Direction.UNKNOWN ? null : d;
    }

    private boolean hasPathTarget() {
        return state.getGame().getPathState() != null;
    }

    private Direction directionToFollowTarget() {
        GameWorld game = state.getGame();

        if (game.getFollowMode() != GameWorld.FollowMode.FOLLOW_TARGET) {
            return null;
        }

        return directionToEntity(game.getTargetTimer().getTargetId());
    }

    private Direction directionToEntity(long entityId) {
        GameWorld game = state.getGame();
        Entity entity = game.getEntities().get(entityId);

        if (entity == null) {
            return null;
        }

        // An active path state takes over movement, so following pauses instead of falling through
        // to the walk action.
        if (hasPathTarget()) {
            return Direction.UNKNOWN;
        }

        Cell2 targetCell = entity.getCell();

        // When already next to the target, the player holds position.
        if (TileGeometry.isAdjacent(game.getPosition(), targetCell)) {
            return Direction.UNKNOWN;
        }

        ObjectMap<Cell2, Entity> others = navCache.findVisibleCreatures(game);
        // The target's own cell is removed from the blockers so the search can use it as the goal.
        others.remove(targetCell);

        List<Direction> path = pathfinder.findPath(pathBuilder.reset()
                .setStart(game.getPosition()).setGoal(targetCell)
                .setUnits(others).setIgnorePassable(world.isIgnorePathFinderBlocking())
                .setMaxSteps(10));
        // Only the first step of a path of at most 10 steps is used, and the path is searched
        // again on every call.
        return path.isEmpty() ? Direction.UNKNOWN : path.get(0);
    }

    private Direction directionToFriendly() {
        GameWorld game = state.getGame();

        if (game.getFollowMode() != GameWorld.FollowMode.FOLLOW_FRIENDLY_TARGET) {
            return null;
        }

        return directionToEntity(game.getTargetTimer().getFriendlyTargetId());
    }

    private Direction directionToCurrentPath() {
        GameWorld game = state.getGame();
        WalkAction path = game.getWalkAction();

        if (path == null) {
            return null;
        }

        Cell2 destination = path.getTarget();

        // Standing on the destination counts as having no walk action, so the result falls through
        // to null.
        if (destination.equals(game.getPosition())) {
            return null;
        }

        if (hasPathTarget()) {
            return Direction.UNKNOWN;
        }

        // While the following flag is set and the position differs from getPreviousLevel, the
        // player waits. Once they are equal, the flag is cleared below and walking resumes.
        if (path.isFollowing() && !game.getPosition().equals(game.getPreviousLevel())) {
            return Direction.UNKNOWN;
        }

        path.setFollowing(false);

        // Being adjacent with the arrived flag set ends the walk without another step.
        if (TileGeometry.isAdjacent(game.getPosition(), destination) && path.isArrived()) {
            return null;
        }

        Queue<Direction> queue = game.getDirections();

        // Searches again when the walk action changed or the queued steps ran out. Otherwise the
        // next queued step is used without a search.
        if (path != lastPath || queue.isEmpty()) {
            ObjectMap<Cell2, Entity> others = navCache.findVisibleCreatures(game);

            List<Direction> newPath = pathfinder.findPath(pathBuilder.reset()
                    .setStart(game.getPosition()).setGoal(destination)
                    .setUnits(others).setIgnoreFriendly(path.isIgnoreFriendly())
                    .setIgnorePassable(world.isIgnorePathFinderBlocking())
                    .setMaxSteps(path.getRange()).setAllowDiagonal(path.isAllowDiagonal()));
            queue.clear();

            for (Direction direction : newPath) {
                queue.addLast(direction);
            }

            lastPath = path;

            // An empty plan shows a "noWay" error and drops the walk action only when the walk
            // action asks for it. Otherwise UNKNOWN is returned and the search repeats on the next
            // call.
            if (queue.isEmpty() && path.isNotifyOnFailure()) {
                LocalizedStrings strings = new LocalizedStrings(assets, "Status");
                String error = strings.get("noWay");
                game.showNotification(new Notification(error, Notification.NotificationType.ERROR));
                game.setWalkAction(null);
            }
        }

        return queue.isEmpty() ? Direction.UNKNOWN : queue.removeFirst();
    }

    /**
     * For example, in FOLLOW_TARGET mode with the target missing from the entity map, the follow
     * source returns null and the walk action is still tried.
     */
    public Direction nextDirection() {
        Direction direction = directionToFollowTarget();

        if (direction != null) {
            return nullIfUnknown(direction);
        }

        direction = directionToFriendly();

        if (direction != null) {
            return nullIfUnknown(direction);
        }

        direction = directionToCurrentPath();

        if (direction != null) {
            return nullIfUnknown(direction);
        }

        return null;
    }

}
