package app.battle;

/**
 * What a chat pane offers: the help destination, and the advanced chat with its text style
 * toolbar; a docked pane shows its own intro in the local channel.
 */
public class ChatRules {
    private boolean showHelp;
    private boolean advanced;
    private boolean docked;

    public boolean isShowHelp() {
        return showHelp;
    }

    public ChatRules setShowHelp(boolean showHelp) {
        this.showHelp = showHelp;
        return this;
    }

    public boolean isAdvanced() {
        return advanced;
    }

    public ChatRules setAdvanced(boolean advanced) {
        this.advanced = advanced;
        return this;
    }

    public boolean isDocked() {
        return docked;
    }

    public ChatRules setDocked(boolean docked) {
        this.docked = docked;
        return this;
    }
}
