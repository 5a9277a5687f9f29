/*
 * Builds a two-layer stack for a tile from the aura catalog, with the back frames under the front
 * frames.
 */
package app.ui;

import app.data.GameData;
import app.ui3.RegionImage;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;

public class TileStackFactory {

    public static Stack createStack(
            final int tileId,
            final GameData context
    ) {
        final var files = context.sprites().getAuras();
        final var back = files.lookup(tileId + "_back");
        final var front = files.lookup(tileId + "_front");
        // An empty Actor takes the place of a missing part, so the stack always has two children
        // with the back first. Tile 12 looks up "12_back" and "12_front".
        return new Stack(
                back.isEmpty()
                        ? new Actor()
                        : new RegionImage(back),
                front.isEmpty()
                        ? new Actor()
                        : new RegionImage(front)
        );
    }
}
