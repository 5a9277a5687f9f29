// Stands in for the game world server's parties: whom each player in the world targets (a creature
// or another player), the party invitations and the parties. A player invites the player it
// targets; when that player invites it back, both are in one party. A change of membership asks the
// members' clients to enter again, and the entering state names the other members.
package server;

import app.messages.GameMessages;
import app.message.PartyMessages;
import app.proto.ClientMessage;
import app.proto.EventRequest;
import app.proto.ServerProto;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The players, their targets, invitations and parties, by the players' entity ids.
 */
public class PartyService {

    private final Map<Long, Connection> players = new HashMap<>();
    /** Whom each player targets. */
    private final Map<Long, Long> targets = new HashMap<>();
    /** Whom each player has invited. */
    private final Map<Long, Long> invitations = new HashMap<>();
    /** Each member's party, all its members. */
    private final Map<Long, Set<Long>> parties = new HashMap<>();

    /**
     * @return the part of the world's starting state that the player's party makes: the other members
     */
    public synchronized ServerProto.WorldSnapshot enter(Connection connection) {
        long id = connection.getAccount().getId();
        players.put(id, connection);
        ServerProto.WorldSnapshot.Builder snapshot = ServerProto.WorldSnapshot.newBuilder();
        for (long member : parties.getOrDefault(id, Set.of())) {
            if (member != id) {
                snapshot.addPartyMemberIds(member);
            }
        }
        return snapshot.build();
    }

    /**
     * Keeps the player's target and answers its party requests.
     *
     * @return false when the message is no party request (a target is kept and left for the map)
     */
    public boolean handle(Connection connection, ClientMessage.ActionMessage message) throws IOException {
        if (connection.getCharacter() == null) {
            return false;
        }
        long id = connection.getAccount().getId();
        if (message.hasTargetUpdateList() || message.hasClear()) {
            EventRequest.TargetUpdateList list = message.hasClear() ? message.getClear() : message.getTargetUpdateList();
            if (list.hasTargetUpdate() && !list.getTargetUpdate().hasCell()) {
                synchronized (this) {
                    targets.put(id, list.getTargetUpdate().getTargetId());
                }
            }
            return false;
        }
        if (!message.hasPartyMessage()) {
            return false;
        }
        PartyMessages.PartyMessage request = message.getPartyMessage();
        Set<Long> changed = new HashSet<>();
        Connection invited = null;
        String refusal = null;
        synchronized (this) {
            if (request.hasJoinRequest()) {
                Long target = targets.get(id);
                invited = target == null || target == id ? null : players.get(target);
                if (invited == null) {
                    refusal = "Choose a player to invite first.";
                } else if (parties.getOrDefault(id, Set.of()).contains(target)) {
                    refusal = "You are in a party already.";
                    invited = null;
                } else if (Long.valueOf(id).equals(invitations.get(target))) {
                    // an invitation taken: both parties become one
                    Set<Long> members = new HashSet<>(parties.getOrDefault(id, Set.of(id)));
                    members.addAll(parties.getOrDefault(target, Set.of(target)));
                    for (long member : members) {
                        parties.put(member, members);
                    }
                    invitations.remove(target);
                    changed.addAll(members);
                    invited = null;
                } else {
                    invitations.put(id, target);
                }
            } else if (request.hasLeaveRequest()) {
                Set<Long> members = parties.remove(id);
                if (members == null) {
                    refusal = "You are in no party.";
                } else {
                    changed.addAll(members);
                    members.remove(id);
                    if (members.size() == 1) {
                        parties.remove(members.iterator().next());
                    }
                }
            }
        }
        if (refusal != null) {
            label(connection, refusal);
        } else if (invited != null) {
            label(invited, connection.getCharacter().getName() + " invites you to a party.");
        }
        for (long member : changed) {
            Connection other;
            synchronized (this) {
                other = players.get(member);
            }
            if (other != null) {
                other.send(ServerProto.Message.newBuilder().setPayload(ServerProto.Payload.newBuilder()
                        .setNotice(ServerProto.Notice.newBuilder().setCode(ServerProto.Notice.Code.FORCE_RECONNECT)))
                        .build());
            }
        }
        return true;
    }

    private static void label(Connection connection, String text) throws IOException {
        connection.send(ServerProto.Message.newBuilder().setPayload(ServerProto.Payload.newBuilder()
                .setEvent(GameMessages.ServerEvent.newBuilder()
                        .setEntityLabel(GameMessages.EntityLabel.newBuilder().setLabel(text)))).build());
    }
}
