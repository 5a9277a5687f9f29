package app.state;

import app.proto.Body.BodyPart.Direction;

/**
 * Counts of what the player does: steps asked for, chat lines sent.
 */
public class ActivityStats {
    private int moves;
    private int chatLines;

    /**
     * Counts one step asked for, whichever the direction.
     */
    public void record(Direction direction) {
        moves++;
    }

    public void recordChat(String message) {
        chatLines++;
    }

    public int getActionCount() {
        return moves + chatLines;
    }
}
