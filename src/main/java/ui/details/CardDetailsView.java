package ui.details;

import app.assets.Assets;
import app.client.GameSettings;
import app.data.GameData;
import app.proto.ItemProto;

import java.util.concurrent.Callable;

/**
 * The details of a card item: a card has no bless level, so its rows are those of the item at
 * tier 0.
 */
public class CardDetailsView extends ItemDetailsView {

    public CardDetailsView(Assets assets, GameSettings settings, GameData data, Callable<ItemProto.ItemStack> loader) {
        super(assets, settings, data, 0, loader);
    }
}
