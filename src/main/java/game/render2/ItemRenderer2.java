package game.render2;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import app.entity.Entity;
import game.render.DrawCall;
import game.render.RenderContextBuilder;
import game.sprite.Sprites;

public class ItemRenderer2 extends ProjectileData<Entity> {

  public ItemRenderer2(RenderContextBuilder context) {
    super(context);
  }

  @Override
  protected void addBaseSprites(Entity entity, Array<DrawCall> draws) {
  }

  @Override
  protected Entity selectTarget(Entity entity) {
    // Only entities whose index is not -1 are items, the opposite of the filter used by the pet
    // and profile renderers.
    return entity.getIndex() == -1 ? null : entity;
  }

  @Override
  protected void addOverlaySprites(Entity drawable, Array<DrawCall> draws) {
    int index = drawable.getIndex();

    Sprites items = context.getSettings().sprites().getItems(false);
    Sprites alt = context.getSettings().sprites().getItems(true);
    Array<TextureRegion> picture = items.findRegions(index);
    // Falls back to the alternate sheet when the primary has no regions for this index.
    if (picture.isEmpty()) {
      picture = alt.getRegionsFor(index);
    }

    draws.add(newLayerPart().withFrames(picture));
  }
}
