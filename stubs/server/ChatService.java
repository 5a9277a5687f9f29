// Stands in for a game world server's chat: the lines the players of the world write, heard by
// every player in the world, or only by the player a private line names, kept for the moderators
// to check, and the requests for help told in the help channel.
package server;

import app.messages.GameMessages;
import app.proto.ClientMessage;
import app.proto.ServerProto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The world's open channel: a line a player writes is sent, under the writer's name, to every
 * player in the world, the writer too. A private line starts with the name of the player it is
 * for, then a space, as the player's info window begins it: only that player and the writer hear it.
 */
public class ChatService {

    private final List<Connection> members = new CopyOnWriteArrayList<>();
    /** The lines heard, oldest first: each writer's name and text. */
    private final List<GameMessages.ChatMessage> lines = new CopyOnWriteArrayList<>();

    public void enter(Connection connection) {
        members.add(connection);
    }

    /**
     * @return the texts of the lines the player wrote, oldest first
     */
    public List<String> linesOf(String name) {
        List<String> texts = new ArrayList<>();
        for (GameMessages.ChatMessage line : lines) {
            if (line.getAuthor().equals(name)) {
                texts.add(line.getText());
            }
        }
        return texts;
    }

    /**
     * Every player of the world hears the line (a request for help in the help channel).
     */
    public void tell(GameMessages.ChatMessage line) {
        for (Connection member : members) {
            try {
                member.send(ServerProto.Message.newBuilder().setPayload(ServerProto.Payload.newBuilder()
                        .setEvent(GameMessages.ServerEvent.newBuilder().setChatMessage(line))).build());
            } catch (IOException e) {
                // a player who left hears no more
                members.remove(member);
            }
        }
    }

    /**
     * @return whether the message was a chat line
     */
    public boolean handle(Connection connection, ClientMessage.ActionMessage message) {
        if (!message.hasChatRequest()) {
            return false;
        }
        ServerProto.Message line = ServerProto.Message.newBuilder()
                .setPayload(ServerProto.Payload.newBuilder().setEvent(GameMessages.ServerEvent.newBuilder()
                        .setChatMessage(GameMessages.ChatMessage.newBuilder()
                                .setAuthor(connection.getCharacter().getName())
                                .setText(message.getChatRequest().getBody().getText()))))
                .build();
        String text = message.getChatRequest().getBody().getText();
        lines.add(line.getPayload().getEvent().getChatMessage());
        Connection to = null;
        for (Connection member : members) {
            if (member.getCharacter() != null && text.startsWith(member.getCharacter().getName() + " ")) {
                to = member;
            }
        }
        for (Connection member : members) {
            if (to != null && member != to && member != connection) {
                continue;
            }
            try {
                member.send(line);
            } catch (IOException e) {
                // a player who left hears no more
                members.remove(member);
            }
        }
        return true;
    }
}
