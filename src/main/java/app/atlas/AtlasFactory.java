package app.atlas;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;

import app.assets.AssetCatalog;

/**
 * Builds an atlas of a catalog's regions, named as within the catalog.
 */
public class AtlasFactory {

    public static TextureAtlas create(AssetCatalog catalog) {
        TextureAtlas atlas = new TextureAtlas();
        for (AtlasRegion region : catalog.regions()) {
            atlas.addRegion(catalog.nameOf(region), region);
        }
        return atlas;
    }

}
