package app.state;

/**
 * Whether the player's seen notice has gone to the server in this world.
 */
public class NoticeState {
    private boolean sent;

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }
}
