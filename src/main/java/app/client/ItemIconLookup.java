/*
 * Looks up an item icon in the asset catalog under the item id as text, adding _worn when
 * ItemComparisons.isEmptyAttributes reports true for the stack; e.g. id 42 gives 42 or 42_worn.
 */
package app.client;

import com.badlogic.gdx.utils.StringBuilder;

import app.assets.AssetCatalog;
import app.proto.ItemProto.ItemStack;
import app.ui3.RegionImage;

public class ItemIconLookup {
    public static RegionImage findIcon(AssetCatalog self, int id) {
        return findIconVariant(self, id, false);
    }

    private static RegionImage findIconVariant(AssetCatalog self, int id, boolean empty) {
        StringBuilder variant = new StringBuilder();
        variant.append(id);
        if (empty) {
            variant.append("_worn");
        }
        return new RegionImage(self.lookup(variant.toString()));
    }

    public static RegionImage findItemIcon(AssetCatalog self, ItemStack item) {
        return findIconVariant(self, item.getItemId(), ItemComparisons.isEmptyAttributes(item));
    }
}
