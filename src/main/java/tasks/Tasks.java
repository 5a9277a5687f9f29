package tasks;

import app.data.MapChangeModule.MapChangeCollection;

/**
 * The quests of data/quests.data as the progress row reads them: a monster quest is a raid
 * collection, whose objective is a number of kills of one monster, and an item quest is a task
 * collection, whose objective is a number of items of one type.
 */
public final class Tasks {

    private Tasks() {
    }

    public static class TaskDefinition {

        private final MapChangeCollection quest;

        public TaskDefinition(MapChangeCollection quest) {
            this.quest = quest;
        }

        public MapChangeCollection getQuest() {
            return quest;
        }

        /**
         * The quest id, which keys the quest's progress in the scene map.
         */
        public int getMapChangeId() {
            return quest.getId();
        }

        public boolean isRaidCollection() {
            return quest.getType() == MapChangeCollection.Type.MONSTER_QUEST;
        }

        public boolean isTaskCollection() {
            return quest.getType() == MapChangeCollection.Type.ITEM_QUEST;
        }

        /**
         * The kill objective: the monster id and the number of kills.
         */
        public Objective getEntry() {
            MapChangeCollection.KillObjective kills = quest.getKillObjective();
            return new Objective(kills.getMonsterId(), kills.getCount());
        }

        /**
         * The collect objective: the item id and the number of items.
         */
        public Objective getItem() {
            MapChangeCollection.CollectObjective items = quest.getCollectObjective();
            return new Objective(items.getItemId(), items.getCount());
        }
    }

    /**
     * What an objective asks for: an id (a monster's for kills, an item's for items) and how many.
     */
    public static class Objective {

        private final int itemId;

        private final int count;

        public Objective(int itemId, int count) {
            this.itemId = itemId;
            this.count = count;
        }

        public int getItemId() {
            return itemId;
        }

        public int getCount() {
            return count;
        }

        /**
         * The count at which the objective is met.
         */
        public int getMaxValue() {
            return count;
        }
    }
}
