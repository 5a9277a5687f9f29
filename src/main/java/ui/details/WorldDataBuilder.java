package ui.details;

import app.assets.AssetCatalog;

/**
 * The options of an item's details rows: the atlas the item's icon is looked up in first, the one
 * tried next, and the bless level the values are scaled by.
 */
public class WorldDataBuilder {
    private AssetCatalog primaryAtlas;
    private AssetCatalog secondaryAtlas;
    private int tier;

    public WorldDataBuilder primaryAtlas(AssetCatalog primaryAtlas) {
        this.primaryAtlas = primaryAtlas;
        return this;
    }

    public WorldDataBuilder secondaryAtlas(AssetCatalog secondaryAtlas) {
        this.secondaryAtlas = secondaryAtlas;
        return this;
    }

    public WorldDataBuilder tier(int tier) {
        this.tier = tier;
        return this;
    }

    public AssetCatalog getPrimaryAtlas() {
        return primaryAtlas;
    }

    public AssetCatalog getSecondaryAtlas() {
        return secondaryAtlas;
    }

    public int getTier() {
        return tier;
    }
}
