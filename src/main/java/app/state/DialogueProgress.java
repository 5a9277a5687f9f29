package app.state;

/**
 * Which story dialogue plays and the line it has reached; dialogue 0 means none.
 */
public class DialogueProgress {
    private int dialogueId;
    private int lineIndex;

    public int getDialogueId() {
        return dialogueId;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    /**
     * Starts the dialogue from its first line.
     */
    public void play(int dialogueId) {
        this.dialogueId = dialogueId;
        lineIndex = 0;
    }

    public void advance() {
        lineIndex++;
    }

    public void reset() {
        dialogueId = 0;
        lineIndex = 0;
    }
}
