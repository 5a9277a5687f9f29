/*
 * Draws each burst as a single rotated region from the explosion atlas. drawVariant projects the
 * burst's position into screen space at a fixed 32×32 size and builds the region name from the
 * burst's name plus an optional variant suffix. It then draws that region rotated about its
 * centre.
 */
package game.render2;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import app.entity.Burst;
import game.geom.Size;
import game.render.RenderContextBuilder;
import app.client.EntityPlacement;
import app.world.GameWorld;

public class VariantSpriteRenderer extends BaseRenderer {

  /**
   * A single shared size used to project every burst, whatever the size of its region.
   */
  private static final Size defaultSize = Size.of(32f, 32f);

  private final Vector2 position;
  private final com.badlogic.gdx.utils.StringBuilder nameBuilder;

  public VariantSpriteRenderer(RenderContextBuilder context) {
    super(context);
    this.position = new Vector2();
    this.nameBuilder = new com.badlogic.gdx.utils.StringBuilder();
  }

  private void drawVariant(Burst effect) {
    EntityPlacement.projectAt(
        effect.getPosition(),
        defaultSize,
        effect.getX(),
        effect.getY(),
        context.getGame(),
        context.getViewport(),
        position
    );

    nameBuilder.clear();
    nameBuilder.append(effect.getName());
    // Variant 0 uses the bare name, and variant n greater than 0 appends n - 1. A burst named
    // "fire" with variant 2 looks up "fire_variant1".
    if (effect.getVariant() != 0) nameBuilder
        .append("_variant").append(effect.getVariant() - 1);

    TextureRegion variant = context.getSettings().sprites().getExplosions().findRegion(nameBuilder.toString());
    // The region must exist in the atlas, because drawRotated reads its width and height.
    drawRotated(variant, position.x, position.y, effect.getRotation());
  }

  public void render() {
    GameWorld game = context.getGame();
    Array<Burst> effects = game.getBursts();
    for (Burst effect : effects) {
      drawVariant(effect);
    }
  }
}
