package game.render;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import app.assets.AssetCatalog;
import app.proto.AppearanceData.AppearanceSpec.OutfitLayoutData.OutfitSlot;

/**
 * Finds the frames of an outfit part: its plain sheet and the sheet tinted with the part's
 * colour, for the front or the back of the body. The sheets are named after the part's item,
 * e.g. "42", "42_back", "42_tinted" and "42_back_tinted".
 */
public class ShapeBuilder {

    private final com.badlogic.gdx.utils.StringBuilder keyBuilder = new com.badlogic.gdx.utils.StringBuilder();

    public Array<TextureRegion> getPlainRegions(OutfitSlot part, boolean backSide, AssetCatalog gfx) {
        return lookup(part, backSide, false, gfx);
    }

    public Array<TextureRegion> getTintedRegions(OutfitSlot part, boolean backSide, AssetCatalog gfx) {
        return lookup(part, backSide, true, gfx);
    }

    /**
     * The plain frames under the name OutfitRenderer uses; an inhibited part shows its back sheet.
     */
    public Array<TextureRegion> getBaseFrames(OutfitSlot part, boolean inhibited, AssetCatalog gfx) {
        return getPlainRegions(part, inhibited, gfx);
    }

    /**
     * The tinted frames under the name OutfitRenderer uses.
     */
    public Array<TextureRegion> getTintedFrames(OutfitSlot part, boolean inhibited, AssetCatalog gfx) {
        return getTintedRegions(part, inhibited, gfx);
    }

    private Array<TextureRegion> lookup(OutfitSlot part, boolean backSide, boolean tinted, AssetCatalog gfx) {
        keyBuilder.clear();
        keyBuilder.append(part.getItemId());
        if (backSide) {
            keyBuilder.append("_back");
        }
        if (tinted) {
            keyBuilder.append("_tinted");
        }
        return new Array<>(gfx.lookup(keyBuilder.toString()));
    }
}
