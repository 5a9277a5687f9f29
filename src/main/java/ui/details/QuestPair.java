/*
 * Immutable pairing of a quest definition with the player's progress entry for it, read by
 * QuestDetailsView. The entry may be null, which the view shows as notStarted and uses to skip the
 * points and progress rows.
 */
package ui.details;

import app.proto.ItemPlacements;
import app.data.MapChangeModule.MapChangeCollection;

public class QuestPair {
    private final MapChangeCollection quest;
    private final ItemPlacements.MapChange.InventoryEntry questProgress;

    public QuestPair(MapChangeCollection quest, ItemPlacements.MapChange.InventoryEntry questProgress) {
        this.quest = quest;
        this.questProgress = questProgress;
    }

    public MapChangeCollection getQuest() {
        return this.quest;
    }

    public ItemPlacements.MapChange.InventoryEntry getQuestProgress() {
        return this.questProgress;
    }
}
