package game.render2;

import com.badlogic.gdx.utils.Array;

import app.assets.AssetCatalog;
import app.entity.Entity;
import app.entity.Marker2;
import game.render.DrawCall;
import game.render.RenderContextBuilder;

public class ChestOverlay
        extends SortedEntityRenderer<Marker2> {
    public ChestOverlay(RenderContextBuilder renderContextBuilder) {
        super(renderContextBuilder);
    }

    @Override
    protected void collectLayers(Marker2 marker2, Array<DrawCall> array) {
    }

    @Override
    protected Marker2 selectTarget(Entity entity) {
        if (entity.getIndex() != -1) {
            return null;
        }
        return entity instanceof Marker2 ? (Marker2)entity : null;
    }

    @Override
    protected void collectParts(Marker2 marker2, Array<DrawCall> array) {
        // Each marker contributes one sprite, looked up by its sprite index in the marker catalog.
        int n = marker2.getSpriteIndex();
        AssetCatalog assetCatalog = context.getSettings().sprites().getExtras();
        array.add(this.newLayerPart().build(assetCatalog.findRegion(String.valueOf(n))));
    }
}
