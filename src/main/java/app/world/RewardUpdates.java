package app.world;

import app.data.GameData;
import app.proto.EventRequest;
import app.proto.PlayerStateHolder;
import app.proto.ServerProto;
import app.state.HoldState;

/**
 * Applies what the world tells of the character's daily reward and starter packs, the world's map
 * events and the player's fishing and exchange: each answers the request that waits for it.
 */
public class RewardUpdates {
    private final GameWorld game;
    private final GameData data;

    public RewardUpdates(GameWorld game, GameData data) {
        this.game = game;
        this.data = data;
    }

    /**
     * @return false when the payload is none of these, for another handler
     */
    public boolean handle(ServerProto.Payload payload) {
        if (payload.hasDailyReward()) {
            // a claim's or a reset's answer, or the state on entering: the windows read it anew
            PlayerStateHolder.DailyRewardState state = payload.getDailyReward();
            game.setDailyReward(state);
            game.getGameSession().setDailyRewardState(state);
            game.getPlayerState().setDailyRewards(state);
            game.getGameSession().setPendingClaim(null);
            game.getGameSession().setPendingReset(null);
        } else if (payload.hasStarterPack()) {
            // the starter packs offered where the starter reward opens
            game.getGameSession().setStarterPackOffer(payload.getStarterPack());
        } else if (payload.hasMapEvents()) {
            // the event list's or a purchase's answer
            for (EventRequest.MapEventInfo info : payload.getMapEvents().getEventsList()) {
                game.getEventInfos().put(info.getEventId(), info);
            }
            game.setPendingEventPurchase(null);
        } else if (payload.hasFishing() && payload.getFishing().getTileId() == 0) {
            // the catch's or the exchange's answer: the hold ends, and the fishing or exchange window closes
            game.getHoldState().release();
        } else if (payload.hasFishing()) {
            // the tile use's answer: the player holds the line (or the exchange) where it stands
            HoldState hold = game.getHoldState();
            hold.setLock(null);
            hold.setItem(data.definitions().getTiles().get(payload.getFishing().getTileId()).getItemProperties());
            hold.setItemId(payload.getFishing().getFish());
            hold.setAnchor(game.getPosition());
        } else {
            return false;
        }
        return true;
    }
}
