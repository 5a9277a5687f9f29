/*
 * Shows details for an item stack. It looks up the stack's ItemRecord by item id in the player's
 * definitions and hands the stack and record to a WorldData builder, which adds the rows to this
 * table. The builder is configured with the item and other sprite atlases, the tier given to the
 * constructor, and the DiffLabelFactory set through compareWith.
 */
package ui.details;

import app.client.GameSettings;
import app.proto.ItemProto;
import app.assets.Assets;
import app.data.ItemDefs.ItemRecord;
import app.data.GameData;
import app.data.GameData.Sprites;

import java.util.concurrent.Callable;

public class ItemDetailsView extends DetailsTable<ItemProto.ItemStack> {
    private final GameData player;
    private final int tier;
    /**
     * Null unless compareWith is called before the content is filled; in that case the null is
     * passed to the builder unchanged.
     */
    private DiffLabelFactory diff;

    public ItemDetailsView(Assets labelFactory, GameSettings applicationSettings, GameData player, int tier, Callable<ItemProto.ItemStack> uiCallable) {
        super(labelFactory, applicationSettings, uiCallable);
        this.player = player;
        this.tier = tier;
    }

    /**
     * Compares the item's armour, attack and magic with the equipped item's.
     */
    public ItemDetailsView compareWith(DiffLabelFactory diff) {
        this.diff = diff;
        return this;
    }

    @Override
    void fillContent(ItemProto.ItemStack item) {
        ItemRecord itemRecord = this.player.definitions().getItems().get(item.getItemId());
        Sprites globalResources = this.player.sprites();
        WorldData worldData = new WorldData(this, item, itemRecord, this.context, this.labelFactory, (new WorldDataBuilder())
                .primaryAtlas(globalResources.getItems()).secondaryAtlas(globalResources.getOthers()).tier(this.tier).diff(this.diff));
        worldData.build();
    }
}
