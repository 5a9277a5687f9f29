/*
 * Layered renderer for entities that carry an item index. Each selected entity adds one overlay
 * draw built from the frames stored under its index, and no base draws.
 */
package game.render2;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import app.entity.Entity;
import game.render.DrawCall;
import game.render.RenderContextBuilder;
import app.assets.AssetCatalog;

public class ItemRenderer2 extends LayeredEntityRenderer<Entity> {

  public ItemRenderer2(RenderContextBuilder context) {
    super(context);
  }

  @Override
  protected void addBaseSprites(Entity entity, Array<DrawCall> draws) {
  }

  @Override
  protected Entity selectTarget(Entity entity) {
    // Entities with index -1 map to null, and every other entity is returned as itself.
    return entity.getIndex() == -1 ? null : entity;
  }

  @Override
  protected void addOverlaySprites(Entity drawable, Array<DrawCall> draws) {
    int index = drawable.getIndex();

    AssetCatalog items = context.getSettings().sprites().getItems();
    AssetCatalog alt = context.getSettings().sprites().getExtras();
    // Frames are looked up by the decimal index, so index 12 becomes "12". The items catalog is
    // tried first, then extras if that yields nothing.
    Array<TextureRegion> picture = new Array<>(items.lookup(String.valueOf(index)));
    if (picture.isEmpty()) {
      picture = new Array<>(alt.lookup(String.valueOf(index)));
    }

    // The part is added even when both lookups came back empty.
    draws.add(newLayerPart().setRegions(picture));
  }
}
