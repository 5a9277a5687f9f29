package game.render2;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.StringBuilder;

import app.proto.Body.Cell2;

import app.client.EntityPlacement;
import app.client.SummonTypes;

import app.world.GameWorld;

import game.geom.Size;

import game.render.CameraHolder;
import game.render.RenderContextBuilder;

import app.entity.Summon;

/**
 * Renders the summons whose kind is contained in the given filter.
 */
public class FilteredSpriteRenderer extends BaseRenderer {

  /**
   * Kept by reference, so later changes to the caller's set apply to later renders.
   */
  private final ObjectSet<SummonTypes.Kind> filter;

  private final Size scratchRect;
  private final Vector2 position;

  private final StringBuilder builder;

  public FilteredSpriteRenderer(RenderContextBuilder context,
      ObjectSet<SummonTypes.Kind> filter) {
    super(context);

    this.filter = filter;

    this.scratchRect = new Size();
    this.position = new Vector2();
    this.builder = new StringBuilder();
  }

  private void drawFiltered(Summon summon) {

    // skip summons that were filtered by the list
    if (!filter.contains(summon.getKind())) {
      return;
    }

    builder.clear();

    builder.append(summon.getKind().getFileName());

    // Variant 0 uses the bare file name; variant n appends the suffix with n - 1.
    if (summon.getVariant() != 0) {
      builder.append("_variant").append(summon.getVariant() - 1);
    }

    // get all frames for the variant
    Array<TextureRegion> regions = new Array<>(context.getSettings().sprites().getExtras()
        .lookup(builder.toString()));

    int frameIndex = summon.getFrameIndex();

    // A frame index past the available frames skips the summon for this render.
    if (frameIndex >= regions.size) {
      return;
    }

    // Scratch size and position are reused, so the placement only holds until the next summon.
    TextureRegion region = regions.get(frameIndex);

    // set the rect of the source to our calculated rect
    scratchRect.setWidth(region.getRegionWidth());
    scratchRect.setHeight(region.getRegionHeight());

    // place the summon
    Cell2 cell = summon.getCell() != null ? summon.getCell() : context.getGame().getPlayer().getCell();
    CameraHolder holder = context.getViewport();
    GameWorld game = context.getGame();
    EntityPlacement.placeCell(cell, scratchRect, game, holder, position);

    // and draw the region
    draw2(region, position.x + summon.getOffsetX(), position.y + summon.getOffsetY());
  }

  public void render() {
    // use a filter on all slot rules
    for (Summon summon : context.getGame().getSummons()) {
      drawFiltered(summon);
    }
  }
}
