/*
 * Orders map change collections for a list: ended entries first, then completed ones, then by the
 * chosen SortMode. Each unit's entry is looked up in the world's scene map by id, and the default
 * instance is used when none is stored. Names are compared after localizing them to the current
 * language.
 */
package app.battle;

import app.client.GameSettings;
import app.client.ItemText;
import app.client.TaskRules;
import app.data.MapChangeModule.MapChangeCollection;
import app.proto.ItemPlacements.MapChange.InventoryEntry;
import app.util.Language;
import app.world.GameWorld;

public class UnitComparator {
    private final GameWorld state;
    private final GameSettings context;
    /**
     * Starts as LEVEL; setSortMode changes it for later comparisons.
     */
    private SortMode sortMode;

    public UnitComparator(GameWorld gameWorld, GameSettings localizedStrings) {
        this.state = gameWorld;
        this.context = localizedStrings;
        this.sortMode = SortMode.LEVEL;
    }

    public int compare(MapChangeCollection unit1, MapChangeCollection unit2) {
        InventoryEntry inventoryEntry1 = state.getSceneMap().get(unit1.getId(), InventoryEntry.getDefaultInstance());
        boolean endedUnit1 = TaskRules.isEnded(inventoryEntry1);
        InventoryEntry inventoryEntry2 = state.getSceneMap().get(unit2.getId(), InventoryEntry.getDefaultInstance());
        boolean endedUnit2 = TaskRules.isEnded(inventoryEntry2);

        int temp = Boolean.compare(endedUnit1, endedUnit2);
        if (temp != 0) {
            return -temp;
        }
        boolean completedUnit1 = TaskRules.isCompleted(inventoryEntry1);
        boolean completedUnit2 = TaskRules.isCompleted(inventoryEntry2);
        temp = Boolean.compare(completedUnit1, completedUnit2);
        if (temp != 0) {
            return -temp;
        }

        Language language = context.getLanguage();
        int temp1;
        switch (sortMode) {
            case LEVEL:
                // The arguments are swapped so that higher required level sorts first: levels 3
                // and 5 give compare(5, 3) = 1, which places the level-3 unit after.
                temp = Integer.compare(unit2.getRequiredLevel(), unit1.getRequiredLevel());
                // String.compareTo orders by UTF-16 code units, so case affects the order.
                temp1 = ItemText.localize(language, unit1.getName()).compareTo(ItemText.localize(language, unit2.getName()));
                if (temp == 0) {
                    return temp1;
                }
                return temp;
            // NAME and any other mode sort by name ascending, with ties broken by higher level
            // first.
            default:
                temp1 = ItemText.localize(language, unit1.getName()).compareTo(ItemText.localize(language, unit2.getName()));
                temp = Integer.compare(unit2.getRequiredLevel(), unit1.getRequiredLevel());
                if (temp1 != 0) {
                    return temp1;
                }
                return temp;
        }
    }

    public void setSortMode(SortMode mode) {
        this.sortMode = mode;
    }

    public enum SortMode {
        LEVEL,
        NAME
    }
}
