package app.inventory;

/**
 * The listener of a panel made by ItemPanels, which handles held slots itself.
 */
public abstract class BackpackListener implements ItemDragListener {

    @Override
    public void onItemActivated(ItemSlot slot) {
    }
}
