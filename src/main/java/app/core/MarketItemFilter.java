/*
 * Narrows the character-market watcher so it matches only replies whose market response carries
 * one chosen type, leaving subclasses to act on them.
 */
package app.core;

import app.proto.MarketMessage;
import app.proto.ServerMessage;

/**
 * Watches character market categories whose item has the given type.
 */
public abstract class MarketItemFilter extends StateTracker.Watcher {
    private final MarketMessage.MarketReply.Type itemType;

    public MarketItemFilter(MarketMessage.MarketReply.Type desiredType) {
        super(ServerMessage.Response.Type.CHARACTER_MARKET);
        this.itemType = desiredType;
    }

    @Override
    protected boolean matches(ServerMessage.Response category) {
        // && reads the market type only after the parent check has accepted the reply.
        return super.matches(category) && (category.getMarketResponse().getType() == itemType);
    }
}
