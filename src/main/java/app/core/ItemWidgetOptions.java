/*
 * Carries the display flags of an item widget. The setters return this, so they chain, for example
 * new ItemWidgetOptions().setShowCount(true).setShowBadge(true).
 */
package app.core;

/**
 * Every flag defaults to false. clickable has no setter in this class.
 */
public class ItemWidgetOptions {

    /**
     * isClickable() therefore returns false for every instance.
     */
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

    public ItemWidgetOptions setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
        return this;
    }

    public ItemWidgetOptions setShowCount(boolean showCount) {
        this.showCount = showCount;
        return this;
    }
}
