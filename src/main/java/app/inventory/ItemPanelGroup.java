package app.inventory;

/**
 * A panel of one of the player's containers, as ItemPanels makes it.
 */
public class ItemPanelGroup {

    private final ItemPanel panel;

    ItemPanelGroup(ItemPanel panel) {
        this.panel = panel;
    }

    public ItemPanel getPanel() {
        return panel;
    }
}
