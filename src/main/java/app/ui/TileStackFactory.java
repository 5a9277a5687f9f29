package app.ui;

import app.data.GameContext;
import app.ui3.RegionImage;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;

public class TileStackFactory {

    /**
     * The back region goes in first so the front draws over it. A missing region becomes an empty
     * Actor, so the stack always has two children. Keys take the form "12_back" for tile 12.
     */
    public static Stack createStack(
            final int tileId,
            final GameContext context
    ) {
        final var files = context.getAssetRegistry().getTileCatalog();
        final var back = files.getRegions(tileId + "_back");
        final var front = files.getRegions(tileId + "_front");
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
