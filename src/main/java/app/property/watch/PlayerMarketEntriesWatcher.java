/*
 * Reports a change when the market's player entry is a different object than the last one seen, by
 * reference, so only a new entry instance produces a report.
 */
package app.property.watch;

import app.proto.MarketMessages;
import app.world.GameWorld;

public class PlayerMarketEntriesWatcher extends PropertyWatcher {
    private MarketMessages.OfferQuery.PlayerMarketEntry lastEntry;

    protected PlayerMarketEntriesWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var entry = game.getMarket().getPlayerEntry();
        if (entry == lastEntry) {
            return false;
        }
        lastEntry = entry;
        return true;
    }
}
