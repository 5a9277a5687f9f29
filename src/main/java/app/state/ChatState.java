package app.state;

import app.core.ChatLine;
import app.messages.GameMessages;
import com.badlogic.gdx.utils.Array;

/**
 * The chat lines the player has received.
 */
public class ChatState {
    private final Array<ChatLine> localChannel = new Array<>();

    /**
     * A line as the world tells it: a line heard on the map has no channel and counts as local.
     */
    public void addMessage(GameMessages.ChatMessage line) {
        localChannel.add(new ChatLine(line.getAuthor(), line.getText(), line.getChannel(),
                line.hasQuest() ? line.getQuest() : null));
    }

    /**
     * The last line of the local channel; null before any line.
     */
    public ChatLine getLastLine() {
        return localChannel.isEmpty() ? null : localChannel.peek();
    }

    /**
     * Every line received, oldest first.
     */
    public Array<ChatLine> getLines() {
        return localChannel;
    }
}
