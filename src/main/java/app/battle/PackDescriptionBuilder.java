/*
 * Builds one Label sentence that summarises a starter pack. buildDescription starts with the
 * localized "pack" text and collects non-empty pieces in a fixed order: premium days, first reward
 * item, then counts of addons, pets, mounts and auras. It then joins the pieces into a list and
 * ends with '!'. Each describe method returns an empty string when it has nothing to add, and such
 * pieces are dropped.
 */
package app.battle;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StringBuilder;

import app.util.Formatter;
import app.util.LocalizedStrings;
import app.data.MapChangeModule.MapChangeCollection;
import app.client.GameSettings;
import app.client.ItemText;
import app.world.GameWorld;
import app.assets.Assets;
import app.data.GameData;

/**
 * Produces the localized description of a starter pack's rewards.
 */
public class PackDescriptionBuilder {
	private final GameWorld player;
	private final Assets assets;
	private final GameSettings catalog;
	private final GameData gameData;

	public PackDescriptionBuilder(GameWorld player, Assets assets, GameSettings catalog,
	                              GameData gameData) {
		this.player = player;
		this.assets = assets;
		this.catalog = catalog;
		this.gameData = gameData;
	}

   private String describeAddons(MapChangeCollection rewards, LocalizedStrings text) {
      var addons = rewards.getAddonsCount();
      if (addons == 0)
         return "";
      // The singular key is used only for exactly one; a count of 2 gives "2 " followed by the
      // "addons" text.
      var key = addons > 1 ? "addons" : "addon";
      return addons + " " + text.get(key);
   }

   private String describeAuras(MapChangeCollection rewards, LocalizedStrings text) {
      var auras = rewards.getAurasCount();
      if (auras == 0)
         return "";
      var key = auras > 1 ? "auras" : "aura";
      return auras + " " + text.get(key);
   }

   /**
    * Only the item of the first reward entry is named; further entries add nothing to the text.
    */
   private String describeFirstReward(MapChangeCollection rewards) {
      if (rewards.getRewards().getEntriesCount() == 0)
         return "";
      var items = gameData.definitions().getItems();
      var itemId = rewards.getRewards().getEntries(0).getItemId();
      var item = items.get(itemId);
      return ItemText.localize(catalog.getLanguage(), item.getName());
   }

   private String describeMounts(MapChangeCollection rewards, LocalizedStrings text) {
      var mounts = rewards.getMountsCount();
      if (mounts == 0)
         return "";
      var key = mounts > 1 ? "mounts" : "mount";
      return mounts + " " + text.get(key);
   }

   private String describePets(MapChangeCollection rewards, LocalizedStrings text) {
      var pets = rewards.getPetsCount();
      if (pets == 0)
         return "";
      var key = pets > 1 ? "pets" : "pet";
      return pets + " " + text.get(key);
   }

   /**
    * Premium days appear only when the player is already premium; the days value fills the
    * localized premiumDaysTemplate.
    */
   private String describePremiumDays(int days, LocalizedStrings text) {
      if (!player.getPlayer().isPremium())
         return "";
      var template = text.get("premiumDaysTemplate");
      return Formatter.format(template, days);
   }

	public Label buildDescription(MapChangeCollection rewards, int premiumDays) {
		// A new LocalizedStrings for the StarterPackRewards group is created on each call.
		var text = new LocalizedStrings(assets, "StarterPackRewards");
		var description = new StringBuilder(text.get("pack")).append(' ');
		var pieces = new Array<String>();
		var premium = describePremiumDays(premiumDays, text);
		if (!premium.isEmpty())
			pieces.add(premium);
		var firstReward = describeFirstReward(rewards);
      if (!firstReward.isEmpty())
         pieces.add(firstReward);
      var addons = describeAddons(rewards, text);
      if (!addons.isEmpty())
         pieces.add(addons);
      var pets = describePets(rewards, text);
      if (!pets.isEmpty())
         pieces.add(pets);
      var mounts = describeMounts(rewards, text);
      if (!mounts.isEmpty())
         pieces.add(mounts);
      var auras = describeAuras(rewards, text);
      if (!auras.isEmpty())
         pieces.add(auras);
		// Joins the pieces as "a, b & c": a separator goes before each piece after the first, ", "
		// for middle pieces and " & " for the last. With two pieces, i=1 is already last, giving
		// "a & b"; a single piece gets no separator; with no pieces only the "pack" text, a space
		// and '!' remain.
		for (int i = 0; i < pieces.size; i++) {
			if (i > 0 && i < pieces.size - 1)
				description.append(", ");
			else if (i == pieces.size - 1 && pieces.size > 1)
            description.append(" & ");
			description.append(pieces.get(i));
		}
      description.append('!');
      return new Label(description, assets.getSkin(), "small");
   }
}
