package app.state;

import app.core.ChatLine;
import com.badlogic.gdx.utils.Array;

/**
 * The chat lines the player has received.
 */
public class ChatState {
    private final Array<ChatLine> localChannel = new Array<>();

    public void addMessage(String author, String text) {
        localChannel.add(new ChatLine(author, text));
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
