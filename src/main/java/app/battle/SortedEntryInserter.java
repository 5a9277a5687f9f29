/*
 * Replaces the entry for one slot in an outfit layout while keeping entries ordered by the layer
 * of their addon definitions. insertEntry removes any entry whose addon has the edited layer.
 * Unless the new id is the default config id, it then inserts a new entry before the first
 * remaining entry whose layer sorts later.
 */
package app.battle;

import app.proto.ItemSlots;
import app.proto.AppearanceData.AppearanceSpec.OutfitLayoutData;
import app.proto.AppearanceData.AppearanceSpec.OutfitLayoutData.OutfitSlot;
import app.proto.AppearanceData.AppearanceSpec.OutfitLayoutDataOrBuilder;
import app.data.ItemCatalog.AchievementDef;
import app.client.GameConstants;
import app.context.GameContext;

/**
 * Keeps the outfit slot list sorted by slot category.
 */
public class SortedEntryInserter {
	private final GameContext gameData;

	public SortedEntryInserter(GameContext gameData) {
		this.gameData = gameData;
	}

	// find the index of entry with the currently edited slot
	private int findEntryIndex(ItemSlots.ItemSlot currentSlot, OutfitLayoutData layout) {
		// Only the first match is used; -1 means no entry has this layer.
		int itemIndex = -1;
		for (int index = 0; index < layout.getSlotsCount(); index++) {
			var entry = layout.getSlots(index);
			AchievementDef slotItem = gameData.getDefinitions().getAddons().get(entry.getItemId());
			if (slotItem.getLayer() == currentSlot) {
				itemIndex = index;
				break;
			}
		}
		return itemIndex;
	}

   private int findInsertIndex(ItemSlots.ItemSlot currentSlot, OutfitLayoutDataOrBuilder list) {
      for (int index = 0; index < list.getSlotsCount(); index++) {
         var entry = list.getSlots(index);
         AchievementDef slotItem = gameData.getDefinitions().getAddons().get(entry.getItemId());
         if (slotItem.getLayer().compareTo(currentSlot) > 0)
            return index;
      }
      return list.getSlotsCount();
   }

   /** Inserts the given item into the list, returning the new sorted layout. */
   public OutfitLayoutData insertEntry(OutfitLayoutData layout,
                                    ItemSlots.ItemSlot currentSlot,
                                    int insertId,
                                    int amount) {
		int index = findEntryIndex(currentSlot, layout);
		OutfitLayoutData.Builder builder = layout.toBuilder();
		if (index != -1) {
			// An existing entry's amount is kept, so the amount argument applies only when the
			// layer had no entry.
			amount = layout.getSlots(index).getAmount();
			builder.removeSlots(index);
		}
		// Inserting the default config id just clears the slot. Example with layers ordered A < B
		// < C: editing B in [A, B, C] removes index 1, findInsertIndex on [A, C] stops at C and
		// returns 1, and the new entry goes back to index 1.
		if (insertId != GameConstants.defaultConfig.getId()) {
			index = findInsertIndex(currentSlot, builder);
			var entry = OutfitSlot.newBuilder()
					.setItemId(insertId)
					.setAmount(amount)
					.build();
			builder.addSlots(index, entry);
		}
		return builder.build();
   }
}
