/*
 * Shows an actor in a pop-up panel with the "semiTransparent" style and remembers which item slot
 * was shown. The slot stays null until highlight is first called.
 */
package app.battle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;

import app.client.ColorPalette;
import app.proto.ItemSlots;
import app.widgets.PopupPanel;
import app.assets.Assets;

/**
 * Panel used to display an actor with a semi-transparent background.
 */
public class SemiTransparentPanel extends PopupPanel {
    private ItemSlots.ItemSlot selection;

    public SemiTransparentPanel(Host manager, Assets assetProvider) {
        super(manager, ColorPalette.colors, assetProvider, "semiTransparent");
    }

    public ItemSlots.ItemSlot getSelection() {
        return selection;
    }

    /**
     * The panel is shown before the slot is stored, so during super.show getSelection still
     * returns the previous slot.
     */
    public void highlight(Actor actor, ItemSlots.ItemSlot slot, Color outline) {
        super.show(actor, outline);
        selection = slot;
    }
}
