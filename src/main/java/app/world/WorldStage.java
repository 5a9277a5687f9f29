package app.world;

import app.client.TileCache;
import app.client.TileGeometry;
import app.data.Bounds;
import app.data.GameData;
import app.entity.PlayerProfile;
import app.proto.Body.BodyPart.Direction;
import app.proto.Body.Cell2;

import app.effect.Effect;

import game.movement.Directions;
import game.movement.Step;
import game.movement.StepFactory;
import game.movement.StepStats;

import app.level.Level;

/**
 * The map the player walks on. It decides whether the player can step to a neighbouring cell and
 * starts the step at once, before the server confirms it. The player takes one step at a time: a
 * step asked for while one is under way is refused, and the rest of the walk's path is dropped, to
 * be found again from the cell the server confirmed once the step is done; so a walk doesn't send
 * steps ahead of the server's answers and overshoot its target.
 */
public class WorldStage {
    private final GameWorld world;
    private final TileCache tiles;
    private final Bounds bounds;
    private final Level level;

    public WorldStage(GameWorld world, GameData data, TileCache tiles) {
        this.world = world;
        this.tiles = tiles;
        bounds = data.definitions().getTiles();
        level = new Level(data.definitions().getMaps().get(world.getPool()), world.getTileEntries());
    }

    /**
     * A cell outside the known map, or one whose tiles block movement or hold a creature, refuses
     * the step, as does a step still under way. With turn set the player faces the direction even
     * when the step is refused.
     */
    public boolean canMove(Direction direction, boolean turn, float speed) {
        PlayerProfile player = world.getPlayer();
        if (turn) {
            player.setFacing(direction);
        }
        Cell2 target = Directions.neighbourTile(world.getPosition(), direction, tiles);
        if (!world.getTileEntries().containsKey(target)
                || TileGeometry.hasMovementBlockerAt(target, level, bounds)
                || TileGeometry.isBlockedByCreature(target, level, bounds)) {
            return false;
        }
        Step.StepList steps = world.getStepLists().get(player.getId());
        if (StepStats.hasIncompleteStep(steps)) {
            world.getDirections().clear();
            return false;
        }
        if (steps == null) {
            steps = new Step.StepList();
            world.getStepLists().put(player.getId(), steps);
        }
        steps.add(StepFactory.createStepForBody(player, direction, speed));
        return true;
    }

    /**
     * The effect running over the whole map.
     */
    public Effect.Instance getEffects() {
        return world.getEffect();
    }
}
