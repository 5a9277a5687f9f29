package game.render2;

import com.badlogic.gdx.utils.Array;

import app.entity.Entity;

import game.render.DrawCall;
import game.render.RenderContextBuilder;

/**
 * A sorted entity renderer whose draw calls are a base list and an overlay list: the overlay
 * parts are drawn over the base parts, with or without a flash.
 */
abstract class LayeredEntityRenderer<C extends Entity> extends SortedEntityRenderer<C> {

    LayeredEntityRenderer(RenderContextBuilder context) {
        super(context);
    }

    @Override
    protected void collectLayers(C entity, Array<DrawCall> array) {
        addBaseSprites(entity, array);
        addOverlaySprites(entity, array);
    }

    @Override
    protected void collectParts(C entity, Array<DrawCall> array) {
        addBaseSprites(entity, array);
        addOverlaySprites(entity, array);
    }

    protected abstract void addBaseSprites(C entity, Array<DrawCall> draws);

    protected abstract void addOverlaySprites(C entity, Array<DrawCall> draws);
}
