package app.screens;

import app.messages.GameMessages;

/**
 * What the stream session that a watched world came from has to say: the notice code that ends
 * it, and whether the world is in step with the stream.
 */
public class SessionState {
    private final Sync sync = new Sync();
    private GameMessages.Notice.Code lobbyCode;

    public Sync getSync() {
        return sync;
    }

    /**
     * Null while the stream has sent no notice that ends the session.
     */
    public GameMessages.Notice.Code getLobbyCode() {
        return lobbyCode;
    }

    public void setLobbyCode(GameMessages.Notice.Code lobbyCode) {
        this.lobbyCode = lobbyCode;
    }

    /**
     * Set once the world has been built from the stream's full update.
     */
    public static class Sync {
        private boolean completed;

        public boolean isCompleted() {
            return completed;
        }

        public void setCompleted(boolean completed) {
            this.completed = completed;
        }
    }
}
