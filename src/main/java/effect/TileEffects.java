package effect;

import app.entity.ItemFade;
import app.proto.Body.Cell2;
import app.world.GameWorld;

/**
 * The items lying on the map's cells as they leave the player's view.
 */
public final class TileEffects {

    private TileEffects() {
    }

    /**
     * Lets the items on the cell vanish: they shrink and fade out, and the cell leaves the world's
     * ground items when that ends (WorldUpdater.updateNameMarkers). A cell already vanishing is
     * left as it is.
     */
    public static void discard(Cell2 cell, GameWorld world) {
        ItemFade marker = world.getMarkers().get(cell);
        if (marker == null || marker.getKind() != ItemFade.FadeKind.OUT) {
            world.getMarkers().put(cell, new ItemFade(ItemFade.FadeKind.OUT, cell));
        }
    }
}
