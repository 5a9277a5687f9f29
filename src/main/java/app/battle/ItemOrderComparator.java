/*
 * Orders addon definitions for display using the player's index map, which maps a layer number to
 * the id currently set on that layer.
 */
package app.battle;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;

import app.util.Language;
import app.data.ItemCatalog.AchievementDef;
import app.client.GameSettings;
import app.client.ItemText;
import app.world.GameWorld;

public class ItemOrderComparator {
	private final GameWorld player;
	private final GameSettings catalog;

	public ItemOrderComparator(GameWorld player, GameSettings catalog) {
		this.player = player;
		this.catalog = catalog;
	}

	private int compareItems(AchievementDef leftItem, AchievementDef rightItem) {
		IntIntMap inventory = player.getIndexMap();

		// The arguments are reversed so that set items sort first: if only the left item matches,
		// Boolean.compare(false, true) gives -1. A layer missing from the map reads as 0, so it
		// matches only an item with id 0.
		int result = Boolean.compare(
				inventory.get(rightItem.getLayer().getNumber(), 0) == rightItem.getId(),
				inventory.get(leftItem.getLayer().getNumber(), 0) == leftItem.getId());

		if (result != 0)
			return result;
		// Ties fall through to layer enum order, then ascending rarity number, then the localized
		// names compared as plain strings in char order.
		result = leftItem.getLayer().compareTo(rightItem.getLayer());
		if (result != 0)
			return result;
		result = Integer.compare(leftItem.getRarity().getNumber(), rightItem.getRarity().getNumber());
		if (result != 0)
			return result;
		Language lang = catalog.getLanguage();
		String leftName = ItemText.localize(lang, leftItem.getName());
		String rightName = ItemText.localize(lang, rightItem.getName());
		return leftName.compareTo(rightName);
	}

	/** Sorts items: entries currently set for their slot first, then by slot, rank and name. */
	public void sortItems(Array<AchievementDef> items) {
		items.sort(this::compareItems);
	}
}
