// Stands in for the game world server's boosts: the boosts a character buys for itself and the
// server boosts that players activate, extend or contribute to, all paid with the account's coins.
package server;

import app.battle.BonusCalculator;
import app.proto.BoostProtocol.ActivateBoostRequest;
import app.proto.BoostProtocol.BoostCommand;
import app.proto.BoostProtocol.BoostEntry;
import app.proto.BoostProtocol.BoostType;
import app.proto.BoostProtocol.PlayerBoost.BoostKey;
import app.proto.BoostProtocol.ServerBoostInfo;
import app.proto.WorldParts.ServerStatus;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers the boost requests of a world connection from the boosts the store keeps.
 */
public class ServerBoosts {

    /** How long an activation runs a server boost, or extends a running one. */
    static final long SERVER_BOOST_MILLIS = 60 * 60 * 1000L;

    /**
     * The server boosts of one world: when each running one ends, and the coins given towards
     * each one's next activation, in all and by account.
     */
    public static class WorldBoosts {
        final Map<BoostType, Long> until = new EnumMap<>(BoostType.class);
        final Map<BoostType, Integer> contributions = new EnumMap<>(BoostType.class);
        final Map<Long, Map<BoostType, Integer>> byAccount = new HashMap<>();

        /** When the boost ends, in ms since the epoch; 0 when it never ran. */
        public synchronized long getUntil(BoostType type) {
            return until.getOrDefault(type, 0L);
        }

        public synchronized void setUntil(BoostType type, long millis) {
            until.put(type, millis);
        }

        /** The coins given towards the boost's next activation. */
        public synchronized int getContributions(BoostType type) {
            return contributions.getOrDefault(type, 0);
        }
    }

    /**
     * A character's own boosts: when each ends and how often it was bought.
     */
    public static class PlayerBoosts {
        final Map<BoostKey, Long> until = new EnumMap<>(BoostKey.class);
        final Map<BoostKey, Integer> bought = new EnumMap<>(BoostKey.class);

        /** When the boost ends, in ms since the epoch; 0 when it was never bought. */
        public synchronized long getUntil(BoostKey key) {
            return until.getOrDefault(key, 0L);
        }
    }

    private final Store store;

    public ServerBoosts(Store store) {
        this.store = store;
    }

    /**
     * The snapshot's boost state of the character's world: the boosts running and the coins given
     * towards the others.
     */
    public ServerStatus enter(Store.Account account, Store.Character character) {
        WorldBoosts boosts = store.getServerBoosts(character.getWorld());
        synchronized (boosts) {
            ServerBoostInfo.Builder info = ServerBoostInfo.newBuilder();
            boosts.contributions.forEach((type, amount) ->
                    info.addContributions(BoostEntry.newBuilder().setBoostType(type).setAmount(amount)));
            boosts.byAccount.getOrDefault(account.getId(), Map.of()).forEach((type, amount) ->
                    info.addPlayerContributions(BoostEntry.newBuilder().setBoostType(type).setAmount(amount)));
            ServerStatus.Builder status = ServerStatus.newBuilder().setBoostInfo(info);
            long now = System.currentTimeMillis();
            boosts.until.forEach((type, until) -> {
                if (until > now) {
                    status.addActiveBoosts(BoostEntry.newBuilder().setBoostType(type)
                            .setAmount((int) ((until - now) / 1000)));
                }
            });
            return status.build();
        }
    }

    /**
     * A player boost bought, or a server boost activated, extended or contributed to, with the
     * account's coins; refused when they are too few. A server boost's request is answered with the
     * world's server boosts as they then stand.
     */
    public void handle(Connection connection, BoostCommand command) throws java.io.IOException {
        Store.Character character = connection.getCharacter();
        long now = System.currentTimeMillis();
        if (command.hasBoost()) {
            // the price grows with the character's level and with each time the boost was bought
            PlayerBoosts boosts = store.getPlayerBoosts(character);
            synchronized (boosts) {
                BoostKey key = command.getBoost().getKey();
                int bought = boosts.bought.getOrDefault(key, 0);
                long price = BonusCalculator.computeBonusExp(key, character.getLevel(), bought);
                if (price > 0 && store.spendCoins(connection.getAccount(), price)) {
                    boosts.bought.put(key, bought + 1);
                    boosts.until.put(key, Math.max(now, boosts.getUntil(key))
                            + command.getBoost().getDuration() * 1000);
                }
            }
        } else if (command.hasActivateBoost()) {
            ActivateBoostRequest request = command.getActivateBoost();
            WorldBoosts boosts = store.getServerBoosts(character.getWorld());
            synchronized (boosts) {
                BoostType type = request.getBoostType();
                int price = BonusCalculator.getBonusValue(type);
                int contribution = request.getContribution();
                if (contribution == 0 && store.spendCoins(connection.getAccount(), price)) {
                    // the whole price activates the boost, or extends it while it runs
                    boosts.until.put(type, Math.max(now, boosts.getUntil(type)) + SERVER_BOOST_MILLIS);
                } else if (contribution > 0 && contribution <= price - boosts.getContributions(type)
                        && store.spendCoins(connection.getAccount(), contribution)) {
                    // a part of the price; the part that completes it activates the boost
                    boosts.byAccount.computeIfAbsent(connection.getAccount().getId(),
                            id -> new EnumMap<>(BoostType.class)).merge(type, contribution, Integer::sum);
                    if (boosts.contributions.merge(type, contribution, Integer::sum) >= price) {
                        boosts.contributions.remove(type);
                        boosts.until.put(type, Math.max(now, boosts.getUntil(type)) + SERVER_BOOST_MILLIS);
                    }
                }
            }
            connection.send(app.proto.ServerProto.Message.newBuilder().setPayload(app.proto.ServerProto.Payload.newBuilder()
                    .setServerBoosts(enter(connection.getAccount(), character))).build());
        }
    }
}
