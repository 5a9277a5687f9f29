package rules;

import app.data.ItemDefs.ItemRecord;
import game.hero.HeroProto.Hero.HeroClass;

/**
 * Whether a player of a level and vocation can use an item.
 */
public class SlotChecks {

    /**
     * True when the player has the item's level and the item allows the vocation; an item that
     * lists no vocation allows every one.
     */
    public static boolean isUsable(ItemRecord item, int level, HeroClass vocation) {
        return level >= item.getLevel()
                && (item.getVocationsCount() == 0 || item.getVocationsList().contains(vocation.getNumber()));
    }
}
