package app.assets;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

/**
 * The regions of one folder of an atlas, found by their names within the folder. Without a
 * prefix the catalog sees the whole atlas.
 */
public class AssetCatalog {

    private final TextureAtlas atlas;

    private final String prefix;

    public AssetCatalog(TextureAtlas atlas) {
        this(atlas, "");
    }

    public AssetCatalog(TextureAtlas atlas, String prefix) {
        this.atlas = atlas;
        this.prefix = prefix;
    }

    /**
     * The first region of the name, or null when there is none.
     */
    public AtlasRegion findRegion(String name) {
        return atlas.findRegion(prefix + name);
    }

    /**
     * All regions of the name, ordered by index; empty when there is none.
     */
    public Array<AtlasRegion> lookup(String name) {
        return atlas.findRegions(prefix + name);
    }

    /**
     * The frames of the sprite with the id, ordered by index; empty when there is none.
     */
    public Array<TextureRegion> getRegion(int id) {
        return new Array<TextureRegion>(lookup(String.valueOf(id)));
    }

    /**
     * All regions of the name as texture regions, ordered by index; empty when there is none.
     */
    public Array<TextureRegion> getRegions(String name) {
        return new Array<>(lookup(name));
    }

    /**
     * Every region of the folder.
     */
    public Array<AtlasRegion> regions() {
        Array<AtlasRegion> regions = new Array<>();
        for (AtlasRegion region : atlas.getRegions()) {
            if (region.name.startsWith(prefix)) {
                regions.add(region);
            }
        }
        return regions;
    }

    /**
     * The name of a region of the folder within the folder.
     */
    public String nameOf(AtlasRegion region) {
        return region.name.substring(prefix.length());
    }

}
