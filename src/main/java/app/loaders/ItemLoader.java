package app.loaders;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.data.Inventory;
import app.data.ItemDefs.ItemRecord;

/**
 * Loads a data file of ItemRecord entries into an Inventory, keyed by each entry's getId, through
 * DataLoader.
 */
public class ItemLoader extends DataLoader<Inventory, ItemRecord> {

    public ItemLoader(FileHandleResolver resolver) {
        super(resolver, ItemRecord.getDefaultInstance(), ItemRecord::getId, Inventory::new);
    }

}
