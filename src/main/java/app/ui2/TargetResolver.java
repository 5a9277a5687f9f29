/*
 * Decides which usable item properties, if any, apply to a tile cell for a given action
 * descriptor. resolve rejects cells listed in the event entries, tile data or name map, then tries
 * the descriptor's ground, border and mask item ids in that order and returns the first one
 * findUsable accepts. findUsable checks the definition, the single-slot rule, the effect materials
 * in the backpack, the player requirements and the optional item requirement.
 */
package app.ui2;

import app.client.InventoryOps;
import app.client.Requirements;

import app.data.GameDataProto.EntityDefinition;

import app.data.GameData;

import app.proto.TileData;
import app.proto.Body.Cell2;
import app.data.GameDataProto.Item;

import app.world.GameWorld;

import com.badlogic.gdx.utils.IntMap;

public class TargetResolver {
    private final GameData game;
    private final GameWorld state;

    public TargetResolver(GameData game, GameWorld state) {
        this.game = game;
        this.state = state;
    }

    /**
     * Returns null at the first failed check; id 0 means the slot is empty.
     */
    private Item.ItemProperties findUsable(int itemTypeId, boolean oneItem) {
        if (itemTypeId == 0) {
            return null;
        }

        EntityDefinition def = game.definitions().getTiles().get(itemTypeId);

        if (def.getItemProperties().getResourceCase() == Item.ItemProperties.ResourceCase.RESOURCE_NOT_SET) {
            return null; // Item is not usable
        }

        Item.ItemProperties itemData = def.getItemProperties();

        // Items that require a single slot are refused when the descriptor fills two or three
        // slots.
        if (itemData.getRequiresSingleSlot() && !oneItem) {
            return null;
        }

        IntMap inventory = state.getBackpack();
        // Each effect needs at least its amount of the listed item type in the backpack; for
        // example, an effect of 3 with only 2 held returns null.
        for (Item.ItemProperties.Effect eff : itemData.getEffectsList()) {
            int available = InventoryOps.countItemsOfType(eff.getItemTypeId(), inventory.values());
            if (available < eff.getAmount()) {
                return null;
            }
        }

        if (!Requirements.areMet(itemData.getPlayerRequirements(), state.getPlayer())) {
            return null;
        }

        // When a requirement is present, the item needs at least one of its listed types held.
        if (itemData.hasRequirement() && !hasUnmetRequirement(itemData.getRequirement())) {
            return null;
        }

        return itemData;
    }

    // True when at least one of the item types listed by the requirement is in the inventory.
    private boolean hasUnmetRequirement(Item.ItemProperties.Requirement req) {
        IntMap inventory = state.getBackpack();
        for (Item.ItemProperties.Requirement.StatRequirement statReq : req.getStatRequirementsList()) {
            int have = InventoryOps.countItemsOfType(statReq.getItemTypeId(), inventory.values());
            if (have > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts non-zero slots: ground 5, border 0, mask 0 gives 1 and true, while ground 5 and mask
     * 7 give 2 and false.
     */
    private boolean hasSingleSlot(TileData.ActionDescriptor actionType) {
        int slots = 0;
        if (actionType.getGround() != 0) {
            slots++;
        }
        if (actionType.getBorder() != 0) {
            slots++;
        }
        if (actionType.getMask() != 0) {
            slots++;
        }
        return slots == 1;
    }

    public Item.ItemProperties resolve(Cell2 cell, TileData.ActionDescriptor actionType) {
        if (state.getEventEntries().containsKey(cell)
                || state.getTileData().containsKey(cell)
                || state.getNameMap().containsKey(cell)) {
            return null;
        }

        boolean oneItem = hasSingleSlot(actionType);

        Item.ItemProperties result = findUsable(actionType.getGround(), oneItem);

        if (result != null) {
            return result;
        }

        result = findUsable(actionType.getBorder(), oneItem);

        if (result != null) {
            return result;
        }

        return findUsable(actionType.getMask(), oneItem);
    }
}
