package app.inventory;

/**
 * What an ItemPanel reports to its owner.
 */
public interface ItemDragListener {

    /**
     * A slot of this panel was dragged onto a slot of this panel or of a linked one.
     */
    void onDrop(ItemSlot source, ItemSlot target, ItemPanel targetPanel);

    /**
     * The selection changed, or a drag ended.
     */
    void onSelectionChanged();

    /**
     * A slot holding an item was held down.
     */
    void onItemActivated(ItemSlot slot);
}
