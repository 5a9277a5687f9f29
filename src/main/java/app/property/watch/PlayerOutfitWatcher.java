/*
 * Reports a change when the player's appearance spec is a different object from the previous read,
 * compared by reference rather than by field values.
 */
package app.property.watch;

import app.proto.AppearanceData;
import app.world.GameWorld;

public class PlayerOutfitWatcher extends PropertyWatcher {
    private AppearanceData.AppearanceSpec lastOutfit;

    protected PlayerOutfitWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var outfit = game.getPlayer().getAppearance();
        if (outfit == lastOutfit) {
            return false;
        }
        lastOutfit = outfit;
        return true;
    }
}
