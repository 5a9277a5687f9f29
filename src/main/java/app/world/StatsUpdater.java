package app.world;

import app.client.ProtoTypeLabelLoader;
import app.client.TileCache;
import app.entity.FlaggedEntry;
import app.data.GameData;
import app.proto.ServerProto;
import app.state.ActiveSpell;
import app.state.SessionData;
import app.sync2.ServerMessageHandler;
import app.util.Clock;
import app.util.LocalizedStrings;

/**
 * Applies what the game server sends while the player is in the world: a notice asks to leave or
 * reconnect, the sync payloads go to the ServerMessageHandler, the world events and chat lines to
 * the MessageDispatcher, the character's death to the world's hero state, a spell's
 * exhaustion to the world's friendly or hostile exhaustion, the house answers to the house ownership,
 * a flag to the player's flags, the collections to CollectionUpdates, the rewards, map events and fishing
 * spot to RewardUpdates, the server boosts to the world's ServerState.
 */
public class StatsUpdater {
    private final GameWorld game;
    private final ServerMessageHandler syncHandler;
    private final MessageDispatcher dispatcher;
    private final GuildUpdates guilds;
    private final MarketUpdates market;
    private final TradeUpdates trades;
    private final RewardUpdates rewards;

    public StatsUpdater(GameWorld game, GameContext context, GameData data, LocalizedStrings strings,
            ProtoTypeLabelLoader labels, TileCache tiles) {
        this.game = game;
        syncHandler = new ServerMessageHandler(game, strings, labels, context);
        dispatcher = new MessageDispatcher(game, strings, labels, data, tiles);
        guilds = new GuildUpdates(game);
        market = new MarketUpdates(game);
        trades = new TradeUpdates(game);
        rewards = new RewardUpdates(game, data);
    }

    /**
     * Returns false for null, so a caller can poll until the connection has nothing left.
     */
    public boolean handleMessage(ServerProto.Message message) {
        if (message == null) {
            return false;
        }
        ServerProto.Payload payload = message.getPayload();
        if (payload.hasNotice()) {
            game.setReconnectMode(payload.getNotice().getCode());
        } else if (payload.hasSync()) {
            syncHandler.handleMessage(payload.getSync());
        } else if (payload.hasEvent()) {
            dispatcher.handlePacket(payload.getEvent());
        } else if (payload.hasGuild()) {
            guilds.apply(payload.getGuild());
        } else if (payload.hasMarket()) {
            market.handle(payload.getMarket());
        } else if (payload.hasTrade()) {
            trades.handle(payload.getTrade());
        } else if (payload.hasHeroState()) {
            // the character died: GameScreen leaves for the death screen, which shows the loss
            game.getPlayerState().setExperienceLoss(payload.getHeroState().getExperienceLoss());
            game.setHeroState(payload.getHeroState());
        } else if (payload.hasExhaustion()) {
            // a spell cast: the hotkeys and the exhaustion bars show it running out
            int duration = payload.getExhaustion().getDuration();
            if (payload.getExhaustion().getFriendly()) {
                game.setActiveSpell(new ActiveSpell(duration));
            } else {
                game.setSessionData(new SessionData(duration));
            }
        } else if (rewards.handle(payload)) {
            // the daily reward, the starter packs, the map events or the fishing spot, applied by RewardUpdates
        } else if (payload.hasHouse()) {
            app.state.HouseAnswers.apply(game, payload.getHouse());
        } else if (payload.hasFlag()) {
            // the HUD shows the player's flags; one whose effects have all run out is dropped
            game.getEffects().put(payload.getFlag().getKind(), new FlaggedEntry(payload.getFlag(), new Clock()));
        } else if (payload.hasCollections()) {
            CollectionUpdates.apply(game, payload.getCollections());
        } else if (payload.hasServerBoosts()) {
            game.getServerState().applyBoosts(payload.getServerBoosts());
        }
        return true;
    }
}
