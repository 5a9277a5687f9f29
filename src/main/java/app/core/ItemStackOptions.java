package app.core;

/**
 * Every flag defaults to false. clickable has no setter in this class.
 */
public class ItemStackOptions {

    private boolean clickable;
    private boolean showCount;
    private boolean showBadge;

    public boolean isClickable() {
        return clickable;
    }

    public boolean isShowBadge() {
        return showBadge;
    }

    public boolean isShowCount() {
        return showCount;
    }

    public ItemStackOptions setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
        return this;
    }

    public ItemStackOptions setShowCount(boolean showCount) {
        this.showCount = showCount;
        return this;
    }
}
