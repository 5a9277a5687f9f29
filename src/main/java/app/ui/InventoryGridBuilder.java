/*
 * Turns a list of addon item ids into preview outfit stacks, packing the items into as few outfits
 * as possible. Items not allowed for the hero's class are dropped. The rest are grouped first-fit
 * so that no group holds two items on the same layer. Each group is then rendered as one outfit
 * with OutfitRenderer.
 */
package app.ui;

import app.client.AddonUtil;
import app.client.GameSettings;
import app.data.GameData;
import app.data.ItemCatalog;
import app.proto.ItemSlots;
import app.proto.AppearanceData.AppearanceSpec;
import game.hero.HeroProto;

import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

public class InventoryGridBuilder {
    private final HeroProto.Hero.HeroClass heroClass;
    private final GameSettings settings;
    private final GameData context;

    public InventoryGridBuilder(HeroProto.Hero.HeroClass heroClass, GameSettings settings, GameData context) {
        this.heroClass = heroClass;
        this.settings = settings;
        this.context = context;
    }

    /**
     * First-fit packing: the item joins the first group that has no item on its layer, or else
     * starts a new group. Example: if A and B share a layer and C is on another, the groups are
     * [A, C] and [B].
     */
    private void addToGroup(Array<IntArray> groups, ItemCatalog.AchievementDef achievement) {
        for (IntArray group : groups) {
            if (containsSameItem(achievement, group)) {
                group.add(achievement.getId());
                return;
            }
        }

        IntArray newGroup = new IntArray();
        newGroup.add(achievement.getId());
        groups.add(newGroup);
    }

    /**
     * Returns true only when no item already in the group has the same layer as the given item,
     * meaning the item can be added to this group.
     */
    private boolean containsSameItem(ItemCatalog.AchievementDef achievement, IntArray group) {
        ItemSlots.ItemSlot slot = achievement.getLayer();
        for (int i = 0; i < group.size; i++) {
            int existingType = group.get(i);
            ItemCatalog.AchievementDef existingProperties = context.definitions().getAddons().get(existingType);

            if (existingProperties.getLayer() == slot) {
                return false;
            }
        }
        return true;
    }

    private Stack createGroupStack(IntArray group) {
        // Every group uses base id 132, and every slot uses layer 5, as they stand. Only the item
        // ids differ between groups.
        AppearanceSpec.OutfitLayoutData.Builder layout = AppearanceSpec.OutfitLayoutData.newBuilder()
                .setBaseId(132);

        for (int i = 0; i < group.size; i++) {
            int itemType = group.get(i);
            layout.addSlots(AppearanceSpec.OutfitLayoutData.OutfitSlot.newBuilder().setItemId(itemType).setLayer(5));
        }

        AppearanceSpec outfit = AppearanceSpec.newBuilder().setOutfit(layout).build();
        boolean correctPixels = settings.isCorrectMissingPixels();
        // A new renderer is created for each group, and it reads the missing-pixel setting at that
        // moment.
        return new OutfitRenderer(context, correctPixels).createOutfitStack(outfit);
    }

    public Array<Stack> buildStacks(Iterable<Integer> itemTypes) {
        Array<IntArray> groups = new Array<>();
        // The list of ids is iterated once. Group order follows the order in which each group's
        // first item appears.
        for (int itemType : itemTypes) {
            ItemCatalog.AchievementDef properties = context.definitions().getAddons().get(itemType);
            if (AddonUtil.isVocationAllowed(properties, heroClass)) {
                addToGroup(groups, properties);
            }
        }

        Array<Stack> stacks = new Array<>();
        for (IntArray group : groups) {
            Stack stack = createGroupStack(group);
            stacks.add(stack);
        }
        return stacks;
    }
}
