package ui.details;

import app.client.GameSettings;
import app.proto.ItemProto;
import app.assets.Assets;
import app.data.ItemDefs.ItemRecord;
import app.core.GameContext;
import app.core.GameResources;

import java.util.concurrent.Callable;

/**
 * All rows are built by WorldData. This view supplies the item record, both atlases and the tier
 * fixed at construction.
 */
public class ItemDetailsView extends DetailsTable<ItemProto.ItemStack> {
    private final GameContext player;
    private final int tier;

    public ItemDetailsView(Assets labelFactory, GameSettings applicationSettings, GameContext player, int tier, Callable<ItemProto.ItemStack> uiCallable) {
        super(labelFactory, applicationSettings, uiCallable);
        this.player = player;
        this.tier = tier;
    }

    @Override
    void populate(ItemProto.ItemStack item) {
        // The record is looked up by the stack's item id.
        ItemRecord itemRecord = this.player.getDefinitions().getItems().get(item.getItemId());
        GameResources globalResources = this.player.getResources();
        WorldData worldData = new WorldData(this, item, itemRecord, this.context, this.labelFactory, (new WorldDataBuilder())
                .primaryAtlas(globalResources.getPrimaryAtlas()).secondaryAtlas(globalResources.getSecondaryAtlas()).tier(this.tier));
        worldData.build();
    }
}
