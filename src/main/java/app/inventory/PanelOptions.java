package app.inventory;

import com.badlogic.gdx.graphics.Color;

/**
 * How an ItemPanel lays out and handles its slots. Setters return this for chaining.
 */
public class PanelOptions {

    private int slotCount;
    private int columns = 8;
    private float width;
    private float padding;
    private boolean compact;
    private boolean draggable = true;
    private boolean multiSelect;
    private Color highlight;
    private boolean filtered;

    public int getSlotCount() {
        return slotCount;
    }

    /**
     * The fewest slots the panel shows; slots holding items are always shown.
     */
    public PanelOptions setSlotCount(int slotCount) {
        this.slotCount = slotCount;
        return this;
    }

    public int getColumns() {
        return columns;
    }

    public PanelOptions setColumns(int columns) {
        this.columns = columns;
        return this;
    }

    public float getWidth() {
        return width;
    }

    /**
     * A width above 0 sets as many columns as fit in it.
     */
    public PanelOptions setWidth(float width) {
        this.width = width;
        return this;
    }

    public float getPadding() {
        return padding;
    }

    public PanelOptions setPadding(float padding) {
        this.padding = padding;
        return this;
    }

    public boolean isCompact() {
        return compact;
    }

    /**
     * Compact panels leave no space between slots.
     */
    public PanelOptions setCompact(boolean compact) {
        this.compact = compact;
        return this;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public PanelOptions setDraggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    /**
     * Lets taps select several slots; otherwise a tap replaces the selection.
     */
    public PanelOptions setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        return this;
    }

    public Color getHighlight() {
        return highlight;
    }

    /**
     * The tint that slots take while the panel is filtered.
     */
    public PanelOptions setHighlight(Color highlight) {
        this.highlight = highlight;
        return this;
    }

    public boolean isFiltered() {
        return filtered;
    }

    public PanelOptions setFiltered(boolean filtered) {
        this.filtered = filtered;
        return this;
    }
}
