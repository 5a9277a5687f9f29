/*
 * Turns a reward bundle into a horizontal row of actors for the current player. buildRewardIcons
 * collects icons in a fixed order: the premium badge when the player is premium, then addons,
 * pets, mounts, auras and finally generic reward entries. Each add method appends to one shared
 * Array, and the result is placed in a ChainedHorizontalGroup with spacing 2. Empty lists are
 * skipped, so an empty bundle for a non-premium player gives an empty group.
 */
package app.battle;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import java.util.List;

import app.data.MapChangeModule.MapChangeCollection;
import app.client.AnimationFrames;
import app.client.GameSettings;
import app.client.ItemIconLookup;
import app.ui.CreatureImageBuilder;
import app.ui.InventoryGridBuilder;
import app.ui.TileStackFactory;
import app.ui3.ChainedHorizontalGroup;
import app.ui3.RegionImage;
import app.world.GameWorld;
import app.proto.ItemCounts.RewardBundle.RewardEntry;
import app.assets.Assets;
import app.context.GameContext;

/**
 * Builds a row of icons for the rewards contained in a bundle.
 */
public class RewardIconBuilder {
	private final GameWorld player;
	private final Assets assets;
	private final GameSettings catalog;
	private final GameContext gameData;

	public RewardIconBuilder(GameWorld player, Assets assets, GameSettings catalog, GameContext gameData) {
		this.player = player;
		this.assets = assets;
		this.catalog = catalog;
		this.gameData = gameData;
	}

	private void addStackedRewards(List<Integer> rewardIds, Array<Actor> icons) {
      // Addon stacks are built for the player's vocation, and InventoryGridBuilder produces all of
      // them in one call.
      var inventory = player.getPlayer().getVocation();
      var rewardBuilder = new InventoryGridBuilder(inventory, catalog, gameData.getData());
      var rewardIcons = rewardBuilder.buildStacks(rewardIds);
      for (var icon : rewardIcons)
         icons.add(icon);
   }

   private void addTableRewards(List<Integer> rewardIds, Array<Actor> icons) {
      // Each aura tile id gets its own Table so its tile stack can sit in a fixed 34 by 34 cell.
      for (int tileId : rewardIds) {
         var root = new Table();
         root.add(TileStackFactory.createStack(tileId, gameData.getData()))
               .size(34);
         icons.add(root);
      }
   }

   /**
    * One Stack per reward entry, holding the icon found by item id in the sprite item catalog.
    */
   private void addIconRewards(List<RewardEntry> rewards, Array<Actor> icons) {
      var assetCatalog = gameData.getData().sprites().getItems();
      for (var reward : rewards) {
			var icon = new Stack();
			icon.add(ItemIconLookup.findIcon(assetCatalog, reward.getItemId()));
			icons.add(icon);
		}
   }

   private void addAmountRewards(List<Integer> mountIds, Array<Actor> icons) {
      boolean itemIcons = catalog.isCorrectMissingPixels();
		// Creature images are scaled by 34/64, about 0.53; the third argument comes from the
		// isCorrectMissingPixels setting.
		var creatureBuilder = new CreatureImageBuilder(gameData.getData(), 34f / 64f, itemIcons);
      for (int mountId : mountIds) {
			// Each mount id is resolved through the mount definitions and built with the player's
			// vocation.
			var mountDef = gameData.getDefinitions().getMounts()
					.get(mountId);
			icons.add(creatureBuilder.buildWithState(mountDef, player.getPlayer().getVocation()));
		}
   }

   private void addItemRewards(List<Integer> itemIds, Array<Actor> icons) {
		// Pet ids become preview images made from regions in the pets sprite catalog.
		var itemCatalog = gameData.getData().sprites().getPets();
      for (int itemId : itemIds)
         icons.add(AnimationFrames.createPreviewImage(itemCatalog.getRegion(itemId)));
   }

   private void addPremiumBadge(Array<Actor> icons) {
		icons.add(new RegionImage(assets.getSkin().getRegions("default_premium")));
	}

	public ChainedHorizontalGroup buildRewardIcons(MapChangeCollection rewards) {
		var icons = new Array<Actor>();
		if (player.getPlayer().isPremium())
			addPremiumBadge(icons);
		if (rewards.getAddonsCount() > 0)
			addStackedRewards(rewards.getAddonsList(), icons);
		if (rewards.getPetsCount() > 0)
			addItemRewards(rewards.getPetsList(), icons);
		if (rewards.getMountsCount() > 0)
			addAmountRewards(rewards.getMountsList(), icons);
		if (rewards.getAurasCount() > 0)
			addTableRewards(rewards.getAurasList(), icons);
      if (rewards.getRewards().getEntriesCount() > 0)
         addIconRewards(rewards.getRewards().getEntriesList(), icons);
      return new ChainedHorizontalGroup()
            .withSpacing(2)
            .addAllChildren(icons);
   }
}
