/*
 * Compares the owned outfit id set by content with a private copy and reports a change when they
 * differ, so swapping one id for another also counts, not just a change in size.
 */
package app.property.watch;

import app.world.GameWorld;
import com.badlogic.gdx.utils.IntSet;

public class OutfitsWatcher extends PropertyWatcher {
    private final IntSet lastOutfits = new IntSet();

    protected OutfitsWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var outfits = game.getOwnedItems().getOutfitIds();
        if (lastOutfits.equals(outfits)) {
            return false;
        }
        lastOutfits.clear();
        lastOutfits.addAll(outfits);
        return true;
    }
}
