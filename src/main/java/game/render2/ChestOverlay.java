/*
 * Sorted-entity renderer for marker entities. It draws each selected marker as one sprite from the
 * extras catalog, keyed by the marker's sprite index as a decimal string. Only entities whose
 * index is -1 are selected. collectLayers adds nothing, so that single part is all each marker
 * contributes.
 */
package game.render2;

import com.badlogic.gdx.utils.Array;

import app.assets.AssetCatalog;
import app.entity.Entity;
import app.entity.MarkerEntity;
import game.render.DrawCall;
import game.render.RenderContextBuilder;

public class ChestOverlay
        extends SortedEntityRenderer<MarkerEntity> {
    public ChestOverlay(RenderContextBuilder renderContextBuilder) {
        super(renderContextBuilder);
    }

    @Override
    protected void collectLayers(MarkerEntity marker, Array<DrawCall> array) {
    }

    @Override
    protected MarkerEntity selectTarget(Entity entity) {
        // Any entity with an index other than -1 is rejected before the type check runs.
        if (entity.getIndex() != -1) {
            return null;
        }
        return entity instanceof MarkerEntity ? (MarkerEntity)entity : null;
    }

    @Override
    protected void collectParts(MarkerEntity marker, Array<DrawCall> array) {
        int n = marker.getSpriteIndex();
        AssetCatalog assetCatalog = context.getSettings().sprites().getExtras();
        // A sprite index of 7, for example, looks up the extras region named "7".
        array.add(this.newLayerPart().build(assetCatalog.findRegion(String.valueOf(n))));
    }
}
