package app.client;

import app.data.GameDataProto.MarketItem;
import app.data.MapChangeModule.Change;
import app.data.MapChangeModule.MapChangeCollection;
import app.data.MapChangeModule.MapChangeCollection.MapChangeBatch;
import app.data.MonsterData;
import app.proto.ItemCounts.InventoryCounter;
import app.proto.ItemPlacements.MapChange.InventoryEntry;
import app.util.Formatter;
import tasks.Tasks.TaskDefinition;

/**
 * Reads a quest's definition together with the player's progress in it.
 */
public class MapChangeFactory {

    /**
     * The stage the quest is at: the batch at the progress's state value, or the last batch when
     * the value runs past them. Without progress, or with progress of another kind, it is the
     * first batch; a quest without batches gives an empty one.
     */
    public static MapChangeBatch getStage(MapChangeCollection quest, InventoryEntry progress) {
        if (quest.getBatchesCount() == 0) {
            return MapChangeBatch.getDefaultInstance();
        }
        int stage = 0;
        if (progress != null && progress.getState().getStateCase() == InventoryCounter.StateCase.STATE_VALUE) {
            stage = Math.min(progress.getState().getStateValue(), quest.getBatchesCount() - 1);
        }
        return quest.getBatches(stage);
    }

    /**
     * The minimap marks of the quest at the stage its progress is at.
     */
    public static Change.QuestList create(MapChangeCollection quest, InventoryEntry progress) {
        return getStage(quest, progress).getMarks();
    }

    /**
     * The kills that each counted monster of a raid collection task asks for: the player's level
     * over the monster's, at least 1. A level 30 player hunting a level 10 monster gives 3.
     */
    public static int calculateBase(TaskDefinition task, int level, InventoryEntry progress, MonsterData monsters) {
        MarketItem monster = monsters.get(task.getEntry().getItemId());
        return Math.max(1, level / Math.max(1, monster.getLevel()));
    }

    /**
     * The progress of a monster or item quest as "done/required", e.g. "3/10" kills; a completed
     * quest shows the required count as done. Other quests, and a missing progress, give an empty
     * text.
     */
    public static String describeProgress(MapChangeCollection quest, boolean premium, InventoryEntry progress, MonsterData monsters) {
        if (progress == null) {
            return "";
        }
        InventoryCounter state = progress.getState();
        int done;
        int required;
        switch (quest.getType()) {
            case MONSTER_QUEST:
                done = state.getMonstersCount();
                required = quest.getKillObjective().getCount();
                break;
            case ITEM_QUEST:
                done = state.getItemsCount();
                required = quest.getCollectObjective().getCount();
                break;
            default:
                return "";
        }
        if (state.getCompleted()) {
            done = required;
        }
        return Formatter.format("%s/%s", Formatter.formatNumber(done), Formatter.formatNumber(required));
    }

    /**
     * The experience the quest gives: its experience, times the player's level when it scales
     * with level, plus the premium bonus and, while a global war is on, the global war bonus (both
     * in percent). 1000 experience with a 50% premium bonus gives a premium player 1500.
     */
    public static long experienceFor(MapChangeCollection quest, int level, boolean premium, boolean globalWar, InventoryEntry progress, MonsterData monsters) {
        long experience = quest.getExperience();
        if (quest.getExperienceScalesWithLevel()) {
            experience *= level;
        }
        int bonus = (premium ? quest.getPremiumBonus() : 0) + (globalWar ? quest.getGlobalWarBonus() : 0);
        return experience + experience * bonus / 100;
    }

    /**
     * The gold the quest gives, plus the premium bonus (in percent) for a premium player.
     */
    public static long goldFor(MapChangeCollection quest, boolean premium, InventoryEntry progress, MonsterData monsters) {
        long gold = quest.getGold();
        return premium ? gold + gold * quest.getPremiumBonus() / 100 : gold;
    }

    /**
     * The points a quest's progress holds, for progress kept as a state value; empty otherwise.
     */
    public static String formatPoints(MapChangeCollection quest, InventoryEntry progress) {
        if (progress.getState().getStateCase() != InventoryCounter.StateCase.STATE_VALUE) {
            return "";
        }
        return Formatter.formatNumber(progress.getState().getStateValue()).toString();
    }
}
