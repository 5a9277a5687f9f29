// Stands in for the game world server's traveler NPC: the routes of each map's traveler
// (src/main/assets/data/worlds.data, travel_routes), where each of them leads on the world's map, and
// the player's journey there.
package server;

import app.messages.GameMessages;
import app.proto.Body;
import app.proto.ClientMessage;
import app.proto.ServerProto;

import java.io.IOException;

/**
 * A travel request for a route of the player's map moves the player to the route's destination
 * when that cell is free; what can't be done is refused with a text.
 */
public class TravelService {

    /** Where each route of map 1's traveler leads, by route index (data/worlds.data): x, y. */
    static final int[][] DESTINATIONS = {{3, 3}, {6, 4}};

    private final WorldMap map;

    public TravelService(WorldMap map) {
        this.map = map;
    }

    /**
     * Answers a travel request of the character on this connection.
     *
     * @return false when the message is none, for another service to answer
     */
    public boolean handle(Connection connection, ClientMessage.ActionMessage message) throws IOException {
        if (connection.getCharacter() == null || !message.getTaskUpdate().hasTravelRequest()) {
            return false;
        }
        int route = message.getTaskUpdate().getTravelRequest().getRouteIndex();
        boolean moved = message.getTaskUpdate().getTravelRequest().getMapId() == WorldServer.SPAWN_MAP
                && route >= 0 && route < DESTINATIONS.length
                && map.travel(connection, Body.Cell2.newBuilder()
                        .setX(DESTINATIONS[route][0]).setY(DESTINATIONS[route][1]).setZ(0).build());
        if (!moved) {
            connection.send(ServerProto.Message.newBuilder()
                    .setPayload(ServerProto.Payload.newBuilder().setEvent(GameMessages.ServerEvent.newBuilder()
                            .setEntityLabel(GameMessages.EntityLabel.newBuilder().setLabel("Not possible."))))
                    .build());
        }
        return true;
    }
}
