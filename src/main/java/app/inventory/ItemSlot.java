/*
 * Builds one fixed-size slot actor. A Stack layers the background and, when there is an item, its
 * icon, an attribute badge at the top right, a count at the bottom right and a quest marker at the
 * top left. Only the background colour changes after construction; ItemPanel rebuilds slots to
 * change their contents.
 */
package app.inventory;

import app.assets.AssetCatalog;
import app.client.AttributeTables;
import app.client.ItemIconLookup;
import app.data.Inventory;
import app.proto.ItemProto.ItemStack;
import app.util.Colors2;
import app.util.Formatter;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * One cell of an ItemPanel: its background, and the item's icon, attribute badge and count when it
 * holds one.
 */
public class ItemSlot extends Container<Actor> {

    /**
     * Edge length of a slot. ItemPanel also uses it to fit columns: width 300, padding 10 and
     * spacing 2 give (300 - 20) / 36 = 7 columns.
     */
    static final float SIZE = 34;

    private final ItemPanel panel;
    private final int slotIndex;
    private final ItemStack item;
    private final boolean enabled;
    /**
     * Kept so showSelected can recolour only the background and leave the icon's tint alone.
     */
    private final Image background;

    ItemSlot(ItemPanel panel, int slotIndex, ItemStack item, boolean enabled, int state, Color tint, TextureRegion backgroundRegion,
             AssetCatalog catalog, Inventory items, Skin skin) {
        this.panel = panel;
        this.slotIndex = slotIndex;
        this.item = item;
        this.enabled = enabled;
        setName("itemSlot" + slotIndex);
        background = new Image(new TextureRegionDrawable(
                backgroundRegion != null ? backgroundRegion : skin.getRegion("item_slot")));
        Stack stack = new Stack();
        stack.add(background);
        if (item != null) {
            Actor icon = ItemIconLookup.findItemIcon(catalog, item);
            icon.setName("itemImage");
            if (tint != null) {
                icon.setColor(tint);
            }
            // Disabled slots draw the icon at half opacity. setColor copied the tint into the
            // icon's own colour, so the tint object passed in is not changed.
            if (!enabled) {
                icon.getColor().a = 0.5f;
            }
            stack.add(icon);
            stack.add(corner(AttributeTables.buildItemAttributesTable(item, items.get(item.getItemId()), skin), true));
            // Every count other than 1 gets a label, zero included. From 1000 up the smaller
            // "tiny" style is used, so 1500 is drawn tiny and 999 small.
            if (item.getCount() != 1) {
                Label count = new Label(Formatter.formatNumber(item.getCount()), skin,
                        item.getCount() >= 1000 ? "tiny" : "small");
                count.setName("countLabel");
                stack.add(corner(count, false));
            }
            // A state marks an item that a quest or task is waiting for.
            if (state != 0) {
                Image marker = new Image(skin.getRegion("icon_quest_item"));
                marker.setName("questItemImage");
                Table topLeft = new Table();
                topLeft.add(marker).expand().top().left();
                stack.add(topLeft);
            }
        }
        // The layered children ignore touches, so taps and drags land on the slot itself, where
        // ItemPanel attaches its gesture listener and drag source.
        stack.setTouchable(Touchable.disabled);
        setActor(stack);
        size(SIZE);
        setTouchable(Touchable.enabled);
    }

    private static Table corner(Actor actor, boolean top) {
        Table table = new Table();
        if (top) {
            table.add(actor).expand().top().right();
        } else {
            table.add(actor).expand().bottom().right();
        }
        return table;
    }

    /**
     * The item in the slot, or null for an empty slot.
     */
    public ItemStack getItem() {
        return item;
    }

    public int getSlotIndex() {
        return slotIndex;
    }

    /**
     * False for a slot that the panel shows greyed out and does not let the player use.
     */
    public boolean isEquipmentSlot() {
        return enabled;
    }

    /**
     * Selects or deselects this slot in its panel, without telling the panel's listener.
     */
    public void setSelected(boolean selected) {
        // The panel selects the slot only when it holds an item and is enabled, then refreshes its
        // colours.
        panel.setSelected(this, selected);
    }

    void showSelected(boolean selected, Color filterTint) {
        // Selection wins over the filter tint. White clears any earlier tint, because the image
        // colour multiplies the region.
        if (selected) {
            background.setColor(Colors2.HIGHLIGHT);
        } else if (filterTint != null) {
            background.setColor(filterTint);
        } else {
            background.setColor(Color.WHITE);
        }
    }
}
