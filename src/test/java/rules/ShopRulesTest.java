package rules;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.data.ItemDefs.ItemRecord;

import org.junit.Test;

/**
 * Which NPC shop offers the item shop shows as within the player's reach.
 */
public class ShopRulesTest {

    private static final ItemRecord HELMET = ItemRecord.newBuilder().setLevel(10).setBaseValue(200).build();

    @Test
    public void anOfferNeedsTheItemsLevelAndItsValueInMoney() {
        assertTrue(ShopRules.isAffordable(HELMET, 10, 200));
        assertFalse(ShopRules.isAffordable(HELMET, 9, 1000));
        assertFalse(ShopRules.isAffordable(HELMET, 50, 199));
    }
}
