/*
 * Decorates shop items with sale visuals. wrapWithSaleTag stacks a large sale tag and an
 * ending-soon badge over an item when the source is checked; addDiscountBadge rebuilds a small
 * badge table whose text alternates every two seconds between the formatted original price and a
 * -N% label. The ending-soon badge is chosen from 24, 48 or 72 hour buckets, and beyond 72 hours
 * it is an empty Actor, so callers can always add it to a Stack.
 */
package app.ui;

import app.client.ActorTint;
import app.ui3.RegionImage;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StringBuilder;

import app.util.Formatter;
import app.assets.Assets;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;

public class SaleBadges{
    public static Actor wrapWithSaleTag(Checkable source, int hoursLeft, Skin skin, Actor actor) {
        // An unchecked source returns the actor unchanged, with no wrapper.
        if (!source.isChecked()) return actor;

        Actor saleTag = new RegionImage(skin.getRegions("icon_sale_big"));
        saleTag.setName("saleTagImage");
        // Both overlays ignore touches, so input reaches the wrapped actor beneath them.
        saleTag.setTouchable(Touchable.disabled);
        Actor endingSoonImage = createEndingSoonImage(hoursLeft, true, skin);
        endingSoonImage.setTouchable(Touchable.disabled);

        // Stack draws its children in order, so the item is at the bottom and the ending-soon
        // badge on top.
        return new Stack(actor, saleTag, endingSoonImage);
    }

    public static Actor combineLabelAndTable(Label label, Table table) {
        Table item = new Table();
        item.add(label);
        item.add(table);
        return item;
    }

    private static Actor createEndingSoonImage(int hoursLeft, boolean big, Skin skin) {
        String style = getEndingSoonIcon(hoursLeft, big);
        // An empty style name means no badge; a plain Actor draws nothing but still fills the
        // stack slot.
        if (style.isEmpty()) {
            return new Actor();
        } else {
            Actor image = new RegionImage(skin.getRegions(style));
            image.setName("salesEndingSoonImage");
            return image;
        }
    }

    private static String getEndingSoonIcon(int hoursLeft, boolean big) {
        // Buckets are tested smallest first: 30 hours fails the 24 test and gets the 48 icon, and
        // zero or negative hours get the 24 icon.
        if (hoursLeft <= 24) return big ? "icon_sale_ending_24_big" : "icon_sale_ending_24";
        if (hoursLeft <= 48) return big ? "icon_sale_ending_48_big" : "icon_sale_ending_48";
        if (hoursLeft <= 72) return big ? "icon_sale_ending_72_big" : "icon_sale_ending_72";
        return "";
    }

    private static void swapLabel(Container container, Label realLabel, Label placeholderLabel) {
        // Toggles by parent: while the real label is attached the placeholder replaces it,
        // otherwise the real label returns. Container.setActor removes the previous actor, which
        // clears its parent and makes the next test flip.
        container.setActor(realLabel.getParent() != null ? placeholderLabel : realLabel);
    }

    public static void addDiscountBadge(int originalPrice, int discount, int hoursLeft, Assets skinLoader, Table target) {
        // Clearing children and actions first lets this be called again on the same table without
        // stacking badges or swap loops.
        target.clearChildren();
        target.clearActions();

        // A zero discount leaves the target empty.
        if (discount == 0) return;

        Skin skin = skinLoader.getSkin();

        StringBuilder realDiscountText = Formatter.formatNumber(originalPrice);
        // Price text longer than three characters uses the smaller "tiny" style.
        String realSize = realDiscountText.length() > 3 ? "tiny" : "small";
        Label realLabel = ActorTint.tintTeal(new Label(realDiscountText, skin, realSize));

        StringBuilder discountStr = new StringBuilder();
        discountStr.append('-').append(discount).append('%');
        String placeholderSize = "small";
        Label placeholderLabel = ActorTint.tintTeal(new Label(discountStr, skin, placeholderSize));

        Container discountLabel = new Container<>(realLabel);
        // fill makes the container stretch its current label across the cell.
        discountLabel.fill();

        // Sale icon stacked with the ending-soon icon
        Actor endingSoonImage = createEndingSoonImage(hoursLeft, false, skin);
        Array<TextureRegion> discountBadgeRegions = skin.getRegions("icon_sale");
        Stack discountStack = new Stack(new RegionImage(discountBadgeRegions), endingSoonImage);

        Table priceLabel = new Table();
        priceLabel.add(discountLabel).expand().row();

        // Negative top padding pulls the sale icon up 28 units so it overlaps the label row above
        // it.
        priceLabel.add(discountStack).padTop(-28).row();

        target.add(priceLabel).padLeft(4).size(34);

        // Cycle real label and generated label text
        float interval = 2;
        // The placeholder label is referenced only by this action until the first swap puts it in
        // the container.
        Action swap = run(() -> swapLabel(discountLabel, realLabel, placeholderLabel));
        // Repeats forever, swapping after each two-second delay, so each label shows for two
        // seconds; the loop ends when a later call runs clearActions on the target.
        Action cycle = forever(delay(interval, swap));
        target.addAction(cycle);
    }
}
