package game.render;

import app.world.GameWorld;

public class RenderMargin {

    /**
     * Tiles drawn beyond each edge of the view, so that sprites taller and wider than a tile
     * standing outside it still show. A zoomed-out view shows more of them at once and gets one
     * more tile for each tile of zoom.
     */
    public static int extraTiles(GameWorld world, float scale) {
        return 2 + Math.max(0, (int) Math.ceil(scale) - 1);
    }
}
