package game.render2;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StringBuilder;

import app.proto.Body.Cell2;

import app.client.EntityPlacement;

import app.world.GameWorld;

import game.geom.Size;

import game.render.CameraHolder;
import game.render.RenderContextBuilder;

import app.entity.Delayed;

/**
 * Renders the sprites of the {@link Delayed}s.
 */
public class DelayedRenderer extends BaseRenderer {

  private final Size scratchRect = new Size();
  private final Vector2 position = new Vector2();

  /**
   * Reused for every marker to build the texture key; it is cleared first so the previous key is
   * gone.
   */
  private final StringBuilder builder = new StringBuilder();

  public DelayedRenderer(RenderContextBuilder context) {
    super(context);
  }

  /**
   * Draw all the {@link TextureRegion} according to the offset and index of the {@link Delayed}.
   */
  private void drawVariants(Delayed delayed) {
    builder.clear();

    // The key alone names the frames for variant 0.
    builder.append(delayed.getKey());

    // Variant 0 uses the bare key; variant n appends n - 1, so variant 2 looks up "_variant1"
    // after the key.
    if (delayed.getVariant() != 0) {
      builder.append("_variant").append(delayed.getVariant() - 1);
    }

    // get all frames for the variant
    Array<TextureRegion> regions = new Array<>(context.getSettings().sprites().getSpells()
        .lookup(builder.toString()));

    // walk through all cells
    for (Cell2 cell : delayed.getCells()) {
      // get the index of the text
      int labelIndex = delayed.indexOf(cell);

      // only draw text with a valid index
      if (labelIndex >= 0) {
        // The index must also be below the number of frames found for the key.
        drawPart(cell, delayed.getOffsetX(), delayed.getOffsetY(), regions.get(labelIndex));
      }
    }
  }

  /**
   * Draw a part of the {@link Delayed}.
   * <p>
   * The {@link TextureRegion} is placed at the cell and moved by the given x/y-offset.
   */
  private void drawPart(Cell2 cell, float offsetX, float offsetY, TextureRegion region) {
    // set the rect of the source to our calculated rect
    scratchRect.setWidth(region.getRegionWidth());
    scratchRect.setHeight(region.getRegionHeight());

    // place the region
    CameraHolder holder = context.getViewport();
    GameWorld game = context.getGame();
    EntityPlacement.placeCell(cell, scratchRect, game, holder, position);

    // and draw the text
    draw2(region, position.x + offsetX, position.y + offsetY);
  }

  /**
   * Render all the {@link Delayed}s.
   * <p>
   * For each {@link Delayed}, it will be checked if the {@link Delayed} has variants. Afterwards
   * {@link #drawPart(Cell2, float, float, TextureRegion)} will be called to draw a part of the
   * {@link Delayed} with the correct {@link TextureRegion}.
   */
  public void render() {
    GameWorld game = context.getGame();

    for (Delayed delayed : game.getDelayed()) {
      drawVariants(delayed);
    }
  }
}
