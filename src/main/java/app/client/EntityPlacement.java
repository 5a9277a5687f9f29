package app.client;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import app.data.GameData;
import app.entity.ActiveMount;
import app.entity.Entity;
import app.entity.Monster;
import app.entity.Pet;
import app.proto.Body.Cell2;
import app.world.GameWorld;

import game.geom.Size;
import game.movement.Step;
import game.movement.StepStats;
import game.render.CameraHolder;

/**
 * Where things of the world land in the view, in units from its top-left corner with y growing
 * downward. The view follows the player: every cell is shifted by the player's step progress, and
 * an entity also moves by its own. A box of a given size is centred on its cell and stands on the
 * cell's bottom edge.
 */
public class EntityPlacement {

    private static final int TILE = 32;

    /**
     * Scratch size for fillPosition; the renderers draw on one thread.
     */
    private static final Size spriteSize = new Size();

    /**
     * The size of the entity's sprite, or one tile for an entity without sprites of its own.
     */
    public static void fillSize(Entity entity, GameData.Sprites sprites, Size size) {
        Array<AtlasRegion> regions = null;
        if (entity instanceof Monster monster) {
            regions = sprites.getMonsters().lookup(monster.getName());
        } else if (entity instanceof Pet pet) {
            regions = sprites.getPets().lookup(pet.getMode());
        } else if (entity instanceof ActiveMount npc) {
            regions = sprites.getNpcs().lookup(npc.getName());
        }
        if (regions == null || regions.isEmpty()) {
            size.setWidth(TILE);
            size.setHeight(TILE);
        } else {
            size.setWidth(regions.first().getRegionWidth());
            size.setHeight(regions.first().getRegionHeight());
        }
    }

    /**
     * The top-left corner of the entity's sprite.
     */
    public static void fillPosition(Entity entity, GameWorld world, GameData.Sprites sprites,
                                    CameraHolder camera, Vector2 out) {
        fillSize(entity, sprites, spriteSize);
        placeEntity(entity, spriteSize, world, camera, out);
    }

    /**
     * The top-left corner of a box of the given size over the entity.
     */
    public static void placeEntity(Entity entity, Size size, GameWorld world, CameraHolder camera,
                                   Vector2 out) {
        placeCell(entity.getCell(), size, world, camera, out);
        Step.StepList steps = world.getStepLists().get(entity.getId());
        out.add(StepStats.sumHorizontalProgress(steps), StepStats.sumVerticalProgress(steps));
    }

    /**
     * The top-left corner of a box of the given size over the cell.
     */
    public static void placeCell(Cell2 cell, Size size, GameWorld world, CameraHolder camera,
                                 Vector2 out) {
        Cell2 origin = world.getPlayer().getCell();
        Step.StepList steps = world.getStepLists().get(world.getPlayer().getId());
        float x = (cell.getX() - origin.getX() + camera.getOffsetX()) * TILE
                - StepStats.sumHorizontalProgress(steps);
        float y = (cell.getY() - origin.getY() + camera.getOffsetY()) * TILE
                - StepStats.sumVerticalProgress(steps);
        out.set(x + (TILE - size.getWidth()) / 2, y + TILE - size.getHeight());
    }

    /**
     * As placeCell, moved by x and y units.
     */
    public static void projectAt(Cell2 cell, Size size, float x, float y, GameWorld world,
                                 CameraHolder camera, Vector2 out) {
        placeCell(cell, size, world, camera, out);
        out.add(x, y);
    }
}
