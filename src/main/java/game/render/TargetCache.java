/*
 * Holds the quest requirement chosen from storyline index 1 and rebuilds it only when the player's
 * version, the position or the scene map differ from the last snapshot. get first runs hasChanged,
 * which also stores the new snapshot. recompute then asks ConditionEvaluator for the first open
 * stage and that stage's first passing outcome, using this object's own Clock and Random.
 */
package game.render;

import com.badlogic.gdx.utils.IntMap;

import app.client.ConditionEvaluator;
import app.util.Clock;
import app.data.GameData;
import app.world.GameWorld;
import app.proto.ItemPlacements.MapChange.InventoryEntry;
import app.proto.Body.Cell2;
import app.data.Tiles.QuestDefinition;

import java.util.Random;

/**
 * Cached world quest candidate based on quest stage demands.
 * A target is found using parameters and requirements from the active quest.
 */

public class TargetCache {
	
	private int lastVersion;
	private Cell2 lastState;
	private QuestDefinition.QuestRequirement cachedTarget;
	private final GameWorld game;
	private final GameData settings;
	private final Clock cache;
	private final Random random;
	private final IntMap<InventoryEntry> cachedMap;
	
	public TargetCache(GameWorld game, GameData settings) {
		this.game = game;
		this.settings = settings;
		this.cache = new Clock();
		this.random = new Random();
		this.cachedMap = new IntMap<>();
	}
	
	private boolean hasChanged() {
		int version = game.getPlayer().getVersion();
		Cell2 state = game.getPosition();
		IntMap<InventoryEntry> map = game.getSceneMap();
		if (version == this.lastVersion &&
				state.equals(this.lastState) &&
				map.equals(cachedMap)) {
			return false;
		}
		this.lastVersion = version;
		this.lastState = state;
		// The scene map is copied rather than referenced, so later edits to the live map are
		// caught on the next call.
		cachedMap.clear();
		cachedMap.putAll(map);
		return true;
	}

	private void recompute() {
		QuestDefinition.QuestStage demand = ConditionEvaluator.firstOpenEntry(settings.definitions().getStorylines().get(1), game);
		// The target is cleared first, so a missing stage or outcome leaves null instead of the
		// previous target.
		this.cachedTarget = null;
		if (demand == null) {
			return;
		}
		QuestDefinition.QuestRequirement result = ConditionEvaluator.firstPassingOutcome(demand, game, cache, random);
		if (result == null) {
			return;
		}
		this.cachedTarget = result;
	}
	
	public QuestDefinition.QuestRequirement get() {
		if (!this.hasChanged()) return this.cachedTarget;
		this.recompute();
		return this.cachedTarget;
	}
}
