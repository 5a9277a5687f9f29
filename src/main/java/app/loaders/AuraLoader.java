/*
 * Sets up DataLoader for AuraData built from CatalogItem records, passing the default CatalogItem,
 * its id getter and the AuraData constructor.
 */
package app.loaders;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.data.AuraData;
import app.data.CatalogData.CatalogItem;

public class AuraLoader extends DataLoader<AuraData, CatalogItem> {

    public AuraLoader(FileHandleResolver resolver) {
        super(resolver, CatalogItem.getDefaultInstance(), CatalogItem::getId, AuraData::new);
    }

}
