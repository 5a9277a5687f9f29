package app.client;

import app.proto.ActionCosts;
import app.proto.ActionCosts.AttributeSet.AttributeField;
import app.util.Clock;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.concurrent.TimeUnit;

/**
 * The shop's running sales: a discount in percent per kind of purchase and id, all ending at the
 * same time. An empty inventory has no sale.
 */
public class BoostInventory {

    private final ObjectMap<String, Integer> discounts = new ObjectMap<>();
    private final Array<AttributeField> fields = new Array<>();
    private final long endMillis;
    private final Clock clock = new Clock();

    public BoostInventory() {
        endMillis = 0;
    }

    public BoostInventory(ActionCosts costs) {
        for (ActionCosts.Entry entry : costs.getEntriesList()) {
            discounts.put(key(entry.getField(), entry.getId(), entry.getOption()), entry.getDiscount());
            if (!fields.contains(entry.getField(), true)) {
                fields.add(entry.getField());
            }
        }
        endMillis = costs.getEndMillis();
    }

    private static String key(AttributeField field, int id, int option) {
        return field.getNumber() + ":" + id + ":" + option;
    }

    /**
     * The discount in percent on the purchase of this kind and id; 0 without a sale.
     */
    public int getDiscount(AttributeField field, int id) {
        return getDiscount(field, id, 0);
    }

    /**
     * The discount in percent on the purchase of this kind, id and option; 0 without a sale.
     */
    public int getDiscount(AttributeField field, int id, int option) {
        return discounts.get(key(field, id, option), 0);
    }

    /**
     * The discount in percent on the map event; 0 without a sale.
     */
    public int getMapEventDiscount(int eventId) {
        return getDiscount(AttributeField.MAP_EVENT_ID, eventId);
    }

    /**
     * The discount on a purchase of this kind that has no id, such as a name change.
     */
    public int countFor(AttributeField field) {
        return getDiscount(field, 0);
    }

    /**
     * True when any purchase of these kinds is on sale.
     */
    public boolean containsAny(Array<AttributeField> wanted) {
        for (AttributeField field : wanted) {
            if (fields.contains(field, true)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whole hours until the sales end, rounded down, and never below 0.
     */
    public int getHoursLeft() {
        return (int) Math.max(0, TimeUnit.MILLISECONDS.toHours(endMillis - clock.now()));
    }
}
