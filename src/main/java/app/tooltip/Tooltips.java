package app.tooltip;

/**
 * The callbacks of the details tooltips.
 */
public final class Tooltips {

    private Tooltips() {
    }

    /**
     * Told when the tooltip's content has loaded and can be shown.
     */
    public interface DataLoader {
        void load();
    }
}
