/*
 * Builds a layered Stack for one item. The icon sits at the bottom, an attribute table can be
 * pinned top-right, and a count label can be placed bottom-right. With showCount set,
 * RewardInitializer is attached with a supplier of this item. The GameData overload wraps the data
 * in a new GameContext, so both entry points share the same building code.
 */
package app.core;

import app.proto.ItemProto.ItemStack;

import app.data.ItemDefs.ItemRecord;

import app.context.GameContext;
import app.data.GameData;

import ui.details.RewardInitializer;

import app.util.Formatter;

import app.assets.Assets;

import app.client.AttributeTables;
import app.client.GameSettings;
import app.client.ItemIconLookup;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class ItemStackFactory {

    public static Stack createItemStack(ItemStack item, GameSettings settings, Assets assets, GameContext context, ItemWidgetOptions options) {
        Skin skin = assets.getSkin();
        // The icon is looked up in the item sprite catalog, and its actor name lets it be found
        // with findActor.
        Actor image = ItemIconLookup.findItemIcon(context.getData().sprites().getItems(), item);
        image.setName("itemImage");
        ItemRecord itemDefinition = context.getData().definitions().getItems().get(item.getItemId());
        Stack stack = new Stack();
        stack.add(image);
        if (options.isShowBadge()) {
            // The attribute table is built from the item together with its definition.
            stack.add(wrapTopRight(AttributeTables.buildItemAttributesTable(item, itemDefinition, skin)));
        }
        // The count label appears when the widget is clickable or the count is not 1, so a single
        // non-clickable item has none and a count of 0 still shows "0". Counts of 1000 or more
        // switch to the "tiny" style so the wider number fits.
        if (options.isClickable() || item.getCount() != 1) {
            String style = item.getCount() >= 1000 ? "tiny" : "small";
            Actor countLabel = new Label(Formatter.formatNumber(item.getCount()), skin, style);
            countLabel.setName("countLabel");
            stack.add(wrapBottomRight(countLabel));
        }
        if (options.isShowCount()) {
            // The supplier always returns this same item.
            RewardInitializer.attach(stack, assets, context, settings, 1, () -> item);
        }
        return stack;
    }

    /**
     * For the screens outside the world, which hold only the game data.
     */
    public static Stack createItemStack(ItemStack item, GameSettings settings, Assets assets, GameData data, ItemWidgetOptions options) {
        return createItemStack(item, settings, assets, new GameContext().setSession(data), options);
    }

    private static Table wrapBottomRight(Actor actor) {
        Table label = new Table();
        // The negative padding pushes the label 4 units past the bottom edge.
        label.add(actor).expand().bottom().right().padBottom(-4);
        return label;
    }

    private static Table wrapTopRight(Actor actor) {
        Table label = new Table();
        // Negative padding pulls the table 3 units past the right edge and 2 units above the top.
        label.add(actor).expand().top().right().padRight(-3).padTop(-2);
        return label;
    }
}
