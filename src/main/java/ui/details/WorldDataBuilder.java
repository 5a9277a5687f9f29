package ui.details;

import app.assets.AssetCatalog;

/**
 * The options of an item's details rows: the atlas the item's icon is looked up in first, the one
 * tried next, the bless level the values are scaled by, and the comparison with the equipped item
 * (none outside the world).
 */
public class WorldDataBuilder {
    private AssetCatalog primaryAtlas;
    private AssetCatalog secondaryAtlas;
    private int tier;
    private DiffLabelFactory diff;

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

    public WorldDataBuilder diff(DiffLabelFactory diff) {
        this.diff = diff;
        return this;
    }

    public DiffLabelFactory getDiff() {
        return diff;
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
