/*
 * Builds, for each floor level, the list of atlas regions the minimap draws: the base floor image
 * followed by one image per active map change. Region names are put together from the world's
 * pool, the level number and each change id, all in one reused builder.
 */
package ui.minimap;

import app.assets.AssetCatalog;
import app.data.GameData;
import app.world.GameWorld;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.StringBuilder;

public class MinimapTextures {

    private static StringBuilder buildFloorName(GameWorld world, StringBuilder builder,
                                                int level) {
        builder.clear();
        builder.append(world.getPool()).append("_floor").append(level);
        return builder;
    }

    public static Array<Array<TextureRegion>> buildFloorRegions(GameWorld world,
                                                                GameData context) {

        AssetCatalog atlas = context.sprites().getMaps();
        Array<Array<TextureRegion>> overlays = new Array<>();
        StringBuilder builder = new StringBuilder();

        // Produces four lists, for levels 0 through 3; callers index the outer array by level, so
        // a level outside that range has no entry.
        for (int i = 0; i < 4; i++) {
            Array<TextureRegion> regions = new Array<>();
            // Index 0 of each list is the base floor region, named like "<pool>_floor2" for level
            // 2.
            regions.add(atlas.findRegion(buildFloorName(world, builder, i).toString()));

            IntSet.IntSetIterator changes = world.getMapChanges().iterator();
            while (changes.hasNext) {
                int change = changes.next();
                // The builder is cleared and refilled for each change, so a name like
                // "<pool>_floor2_change7" is built fresh rather than appended to the previous one.
                buildFloorName(world, builder, i).append("_change").append(change);
                regions.add(atlas.findRegion(builder.toString()));
            }

            overlays.add(regions);
        }

        return overlays;
    }
}
