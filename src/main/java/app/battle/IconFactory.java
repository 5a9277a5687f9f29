/*
 * Picks skin regions for small status icons from the player's state. Quest icons read the
 * scene-map entry for a quest id, and level icons compare the player's level with a requirement;
 * each call builds a new RegionImage.
 */
package app.battle;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import app.proto.ItemPlacements.MapChange.InventoryEntry;
import app.ui3.RegionImage;
import app.world.GameWorld;
import app.assets.Assets;

/**
 * Builds small progress icons (quest state, level gate, quest started) used in the UI.
 */
public class IconFactory {
	private final GameWorld player;
	private final Assets assets;

   public IconFactory(GameWorld player, Assets assets) {
      this.player = player;
      this.assets = assets;
   }

   public RegionImage questStateIcon(int questId) {
		InventoryEntry state = player.getSceneMap()
				.get(questId, InventoryEntry.getDefaultInstance());
		// A quest missing from the map falls back to the default instance, which has no state and
		// count 0, so it shows "not_started". A positive count shows "done" even without a state;
		// a state with count 0 shows "pending".
		boolean complete = state.hasState();
      boolean awarded = state.getCount() > 0;
      Skin skin = assets.getSkin();
      String stateName = awarded ? "done" : (complete ? "pending" : "not_started");
      return new RegionImage(skin.getRegions("icon_quest_state_" + stateName));
   }

   public RegionImage levelStateIcon(int requiredLevel) {
		var playerLevel = player.getPlayer().getLevel();
		boolean reached = playerLevel >= requiredLevel;
      Skin skin = assets.getSkin();
      return new RegionImage(skin.getRegions("icon_level_state_" + (reached ? "complete" : "pending")));
   }

   public RegionImage questStartedIcon(int questId) {
		boolean started = player.getSceneMap().containsKey(questId);
      Skin skin = assets.getSkin();
      return new RegionImage(skin.getRegions("icon_quest_state_" + (started ? "done" : "not_started")));
   }
}
