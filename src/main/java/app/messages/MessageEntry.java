package app.messages;

/**
 * One line of a queued notice: its text, a detail line, its icon and the badge drawn over the
 * icon (skin region names).
 */
public class MessageEntry {

    private final String text;
    private final String detail;
    private final String icon;
    private final String badge;

    public MessageEntry(String text, String detail, String icon, String badge) {
        this.text = text;
        this.detail = detail;
        this.icon = icon;
        this.badge = badge;
    }

    public String getText() {
        return text;
    }

    /**
     * A second line under the text; null when there is none.
     */
    public String getDetail() {
        return detail;
    }

    /**
     * The skin region of the icon.
     */
    public String getIcon() {
        return icon;
    }

    /**
     * The skin region drawn over the icon's corner; null when there is none.
     */
    public String getBadge() {
        return badge;
    }
}
