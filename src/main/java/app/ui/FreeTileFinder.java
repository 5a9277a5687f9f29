/*
 * Finds an unoccupied tile at or next to a given tile. Occupancy is checked against level data,
 * map bounds and the creatures currently visible. The source tile is tried first, then its
 * neighbours in the fixed order north, south, east, west. Diagonal tiles are never considered.
 */
package app.ui;

import app.client.TileGeometry;
import app.client.VisibleCreatureFinder;
import app.data.GameData;
import app.proto.Body;
import app.data.Bounds;
import app.level.Level;
import app.entity.Entity;
import app.world.GameWorld;
import game.movement.Directions;

import com.badlogic.gdx.utils.ObjectMap;

public class FreeTileFinder {

    public static Body.Cell2 findFreeTile(Body.Cell2 sourceTile, GameWorld world, GameData context, Level activeLevel, VisibleCreatureFinder lastVisibleCreatures) {
        // The visible-creature map and the bounds are fetched once and reused for all five checks.
        ObjectMap<Body.Cell2, Entity> visibleEntityMap = lastVisibleCreatures.findVisibleCreatures(world);
        Bounds mapBounds = context.definitions().getTiles();
        boolean occupied = TileGeometry.isOccupiedFor(sourceTile, activeLevel, mapBounds, visibleEntityMap);
        if (!occupied) return sourceTile;

        Body.Cell2 tile = Directions.shiftTileBuilder(sourceTile, Body.BodyPart.Direction.NORTH);
        boolean occupied1 = TileGeometry.isOccupiedFor(tile, activeLevel, mapBounds, visibleEntityMap);
        if (!occupied1) return tile;

        tile = Directions.shiftTileBuilder(sourceTile, Body.BodyPart.Direction.SOUTH);
        boolean occupied2 = TileGeometry.isOccupiedFor(tile, activeLevel, mapBounds, visibleEntityMap);
        if (!occupied2) return tile;

        tile = Directions.shiftTileBuilder(sourceTile, Body.BodyPart.Direction.EAST);
        boolean occupied3 = TileGeometry.isOccupiedFor(tile, activeLevel, mapBounds, visibleEntityMap);
        if (!occupied3) return tile;

        tile = Directions.shiftTileBuilder(sourceTile, Body.BodyPart.Direction.WEST);
        boolean occupied4 = TileGeometry.isOccupiedFor(tile, activeLevel, mapBounds, visibleEntityMap);
        if (!occupied4) return tile;

        // When the source and all four neighbours are occupied, the source tile is returned
        // anyway. The result alone therefore does not show whether a free tile was found.
        return sourceTile;
    }

}
