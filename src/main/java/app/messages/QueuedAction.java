package app.messages;

import com.badlogic.gdx.utils.Array;

/**
 * A notice in the world's queue (GameWorld.getQueuedActions()). The notices are shown one after
 * another; the first advances each frame and leaves the queue when its time is up.
 */
public class QueuedAction {

    public enum Kind {
        REPORT,
        CAMERA,
        GLOBAL_WAR,
        QUEST_COMPLETED,
        STORYLINE_STAGE
    }

    private static final float SHOW_SECONDS = 4f;

    private final String text;
    private final Kind kind;
    private final Array<MessageEntry> entries;
    private float elapsed;
    private float speed = 1f;

    /**
     * A plain notice, of no kind.
     */
    public QueuedAction(String text) {
        this(text, null);
    }

    public QueuedAction(String text, Kind kind) {
        this(text, kind, new Array<>());
    }

    public QueuedAction(String text, Kind kind, Array<MessageEntry> entries) {
        this.text = text;
        this.kind = kind;
        this.entries = entries;
    }

    public String getText() {
        return text;
    }

    /**
     * The lines shown under the text; empty for a plain notice.
     */
    public Array<MessageEntry> getEntries() {
        return entries;
    }

    public Kind getKind() {
        return kind;
    }

    /**
     * Shortens the rest of the showing, while other notices wait.
     */
    public void speedUp() {
        speed = 2f;
    }

    public void update(float delta) {
        elapsed += delta * speed;
    }

    public boolean isFinished() {
        return elapsed >= SHOW_SECONDS;
    }
}
