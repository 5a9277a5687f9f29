/*
 * Holds the settings for a target filter as a mutable bean whose setters return this, so options
 * can be chained. Every require flag defaults to false, the sort mode to FRIEND_WITH_LEAST_HEALTH,
 * and maxCount to EnumBitFlags.allFlagsMask.
 */
package app.ui;

import proto.TargetingData.TargetFriendStrategy;
import app.client.EnumBitFlags;

public class TargetFilterOptions {
    private boolean requireFocus;
    private boolean requireVisible;
    private TargetFriendStrategy sortMode = TargetFriendStrategy.FRIEND_WITH_LEAST_HEALTH;
    private boolean requireAlive;
    private boolean requireTargetable;
    /**
     * Starts as EnumBitFlags.allFlagsMask rather than a small count; setMaxCount replaces it with
     * any int and checks no range.
     */
    private int maxCount = EnumBitFlags.allFlagsMask;

    public boolean isRequireFocus() {
        return requireFocus;
    }

    public boolean isRequireVisible() {
        return requireVisible;
    }

    public TargetFriendStrategy getSortMode() {
        return sortMode;
    }

    public boolean isRequireAlive() {
        return requireAlive;
    }

    public boolean isRequireTargetable() {
        return requireTargetable;
    }

    public int getMaxCount() {
        return maxCount;
    }

    /**
     * Each setter mutates this instance and returns it, so a shared instance changes for every
     * holder.
     */
    public TargetFilterOptions setRequireFocus(boolean requireFocus) {
        this.requireFocus = requireFocus;
        return this;
    }

    public TargetFilterOptions setRequireVisible(boolean requireVisible) {
        this.requireVisible = requireVisible;
        return this;
    }

    public TargetFilterOptions setSortMode(TargetFriendStrategy sortMode) {
        this.sortMode = sortMode;
        return this;
    }

    public TargetFilterOptions setRequireAlive(boolean requireAlive) {
        this.requireAlive = requireAlive;
        return this;
    }

    public TargetFilterOptions setRequireTargetable(boolean requireTargetable) {
        this.requireTargetable = requireTargetable;
        return this;
    }

    public TargetFilterOptions setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }
}
