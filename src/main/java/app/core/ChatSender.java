/*
 * Sends chat text to the server as an action message and records it in the game's stats. Messages
 * that arrive within 50 ms of the last accepted one are dropped.
 */
package app.core;

import app.net.ActionQueue;
import app.proto.ClientMessage.ActionMessage;
import app.proto.ChatProto.ChatRequest;
import app.util.Clock;
import app.world.GameWorld;

public class ChatSender {

    private final ActionQueue network;
    private final GameWorld game;
    private final Clock clock;

    /**
     * Clock time of the last accepted message. It starts at 0, so the first message passes
     * whenever the clock reads 50 or more.
     */
    private long lastSent;

    public ChatSender(ActionQueue network, GameWorld game, Clock clock) {
        this.network = network;
        this.game = game;
        this.clock = clock;
    }

    public void sendChat(String message) {
        if (message == null) {
            return;
        }

        long now = clock.now();

        // Throttled messages are discarded, not queued, and only accepted messages move lastSent
        // forward.
        if (now - lastSent < 50L) {
            return;
        }

        lastSent = now;
        network.send(ActionMessage.newBuilder()
                .setChatRequest(ChatRequest.newBuilder()
                        .setBody(ChatRequest.ChatBody.newBuilder().setText(message)))
                .build());
        game.getStats().recordChat(message);
    }

}
