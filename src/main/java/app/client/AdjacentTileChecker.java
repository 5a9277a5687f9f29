/*
 * Reports whether any cell in the 3x3 block centred on the world's current position has a
 * non-empty action descriptor in the level. The block stays on the same z level and includes the
 * centre cell itself, and the scan stops at the first match.
 */
package app.client;

import app.proto.Body.Cell2;
import app.level.Level;
import app.world.GameWorld;

public class AdjacentTileChecker {

    public interface TileLookup {

        Cell2 at(int x, int y, int z);
    }

    public static boolean hasNeighbor(GameWorld world, Level level, TileLookup lookup) {
        Cell2 pos = world.getPosition();
        for (int di = -1; di <= 1; di++) {
            for (int dj = -1; dj <= 1; dj++) {
                Cell2 neighbor = lookup.at(
                        pos.getX() + di,
                        pos.getY() + dj,
                        pos.getZ());
                if (level.getActionDescriptor(neighbor).getItemCount() != 0) return true;
            }
        }
        return false;
    }
}
