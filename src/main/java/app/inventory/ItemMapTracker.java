package app.inventory;

import app.client.GameSettings;
import app.context.GameContext;
import app.data.MapChangeModule.MapChangeCollection;
import app.proto.ItemPlacements.MapChange.InventoryEntry;
import app.proto.ItemProto.ItemStack;
import app.world.GameWorld;

import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;

/**
 * Finds the quests and tasks in progress that wait for an item, and marks the backpack and loot
 * slots that hold one of those items.
 */
public class ItemMapTracker {

    private final GameContext context;
    private final GameWorld game;
    private final GameSettings settings;

    public ItemMapTracker(GameContext context, GameWorld game, GameSettings settings) {
        this.context = context;
        this.game = game;
        this.settings = settings;
    }

    /**
     * The quest or task in progress that collects the item, or null when none does.
     */
    public MapChangeCollection findMapChange(int itemId) {
        for (MapChangeCollection quest : context.getData().definitions().getQuests().getAll()) {
            if (quest.getCollectObjective().getItemId() == itemId && isInProgress(quest.getId())) {
                return quest;
            }
        }
        return null;
    }

    /**
     * Per backpack slot, 1 where the item is waited for; empty while quest items are not highlighted.
     */
    public IntIntMap getBackpackStates() {
        return getStates(game.getBackpack());
    }

    /**
     * Per loot slot, 1 where the item is waited for; empty while quest items are not highlighted.
     */
    public IntIntMap getLootStates() {
        return getStates(game.getLootCounter());
    }

    private IntIntMap getStates(IntMap<ItemStack> items) {
        IntIntMap states = new IntIntMap();
        if (!settings.isHighlightQuestItems()) {
            return states;
        }
        for (IntMap.Entry<ItemStack> entry : items.entries()) {
            if (findMapChange(entry.value.getItemId()) != null) {
                states.put(entry.key, 1);
            }
        }
        return states;
    }

    private boolean isInProgress(int questId) {
        InventoryEntry entry = game.getSceneMap().get(questId);
        return entry != null && entry.hasState();
    }
}
