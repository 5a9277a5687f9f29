/*
 * Wraps a generated GameDataProto.NpcDefinition message for the dialog factory. Each getter reads
 * one field of the wrapped message on every call, and the wrapper keeps no other state of its own.
 */
package app.npc;

import java.util.List;

import app.data.GameDataProto;
import app.dialog.Dialogs.DialogTree;
import app.requirement.Requirements.Requirement;

/**
 * The NPC definition as the dialog factory reads it: its requirements, its condition and which
 * kind of panel it opens.
 */
public class NpcData {

    /**
     * The wrapped field names its type through the GameDataProto qualifier because this class has
     * the same simple name.
     */
    public static class NpcDefinition {
        private final GameDataProto.NpcDefinition definition;

        /**
         * The message is stored as given; a null one only fails when a getter is first called.
         */
        public NpcDefinition(GameDataProto.NpcDefinition definition) {
            this.definition = definition;
        }

        /**
         * The requirements that change the NPC's picture.
         */
        public List<Requirement> getEncounterRate() {
            // Hands back the message's repeated requirements field as it is.
            return definition.getRequirementsList();
        }

        /**
         * Whether the player can act on the NPC.
         */
        public DialogTree getAppearRate() {
            // Hands back the message's condition field, a DialogTree.
            return definition.getCondition();
        }

        /**
         * Each panel flag reads one boolean field; an unset field reads false, so a definition may
         * set several flags or none.
         */
        public boolean isSpellShop() {
            return definition.getSpellShop();
        }

        public boolean isItemShop() {
            return definition.getItemShop();
        }

        public boolean isBankPanel() {
            return definition.getBank();
        }

        public boolean isOutfitShop() {
            return definition.getOutfitShop();
        }

        public boolean isBlacksmith() {
            return definition.getBlacksmith();
        }

        public boolean isHerbalist() {
            return definition.getHerbalist();
        }

        public boolean isPetShop() {
            return definition.getPetShop();
        }

        public boolean isMarket() {
            return definition.getMarket();
        }

        public boolean isBlesser() {
            return definition.getBlesser();
        }

        public boolean isMountShop() {
            return definition.getMountShop();
        }

        public boolean isTaskGiver() {
            return definition.getTaskGiver();
        }

        public boolean isPetEvolver() {
            return definition.getPetEvolver();
        }

        public boolean isClothingShop() {
            return definition.getClothingShop();
        }

        public boolean isTraveler() {
            return definition.getTraveler();
        }
    }
}
