package game.render2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StringBuilder;

import app.proto.Body.Cell2;

import app.client.ItemComparisons;

import app.world.GameWorld;

import app.proto.EventRequest.Drop;
import app.proto.ItemProto.ItemStack;

import game.movement.Step.StepList;
import game.movement.StepStats;

import game.render.CameraHolder;
import game.render.RenderContextBuilder;

import app.entity.ItemFade;

import app.data.GameData;

import java.util.List;

/** Renders the {@link ItemStack}s of all drops. */
public class ItemRenderer3 extends BaseRenderer {

  /**
   * Reused for every stack to build the sprite key; it is cleared before each use.
   */
  private final StringBuilder builder = new StringBuilder();

  public ItemRenderer3(RenderContextBuilder context) {
    super(context);
  }

  /**
   * Draw an {@link ItemStack}.
   *
   * @param marker The marker at the cell, may be null
   */
  private void drawItemPart(ItemStack stack, Cell2 cell, ItemFade marker) {
    GameWorld game = context.getGame();

    Cell2 activeCell = game.getPlayer().getCell();

    // fetch the progress of the active hero's path
    StepList list = game.getStepLists().get(game.getPlayerId());
    float offsetX = StepStats.sumHorizontalProgress(list);
    float offsetY = StepStats.sumVerticalProgress(list);

    CameraHolder holder = context.getViewport();
    // Tile of the screen's left and top edge: cursor column 20 with tile offset 10 gives 10, so an
    // item in column 13 lands at 96 pixels before the path offset and the 1-pixel shift.
    int minX = activeCell.getX() - holder.getOffsetX();
    int minY = activeCell.getY() - holder.getOffsetY();

    // place the item on its tile, shifted by one pixel
    float x = (cell.getX() - minX) * 32 - offsetX - 1.0f;
    float y = (cell.getY() - minY) * 32 - offsetY - 1.0f;

    // get the alpha of the marker
    float alpha = marker == null ? 1.0f : marker.getAlpha();

    // get the current batch
    Batch batch = context.getBatch();

    // apply the alpha, if possible
    if (alpha != 1.0f) {
      // The marker alpha replaces the batch alpha and is not reset here, so later draws keep it.
      Color color = batch.getColor();
      float r = color.r;
      float g = color.g;
      float b = color.b;

      batch.setColor(r, g, b, alpha);
    }

    TextureRegion texture = wornRegion(stack);

    // get the size of the item
    float width = texture.getRegionWidth() * (marker == null ? 1.0f : marker.getScaleX());
    // Scaled items stay centered on the tile: a 32-wide region at scale 0.5 is 16 wide and shifted
    // right by 8.
    float height = texture.getRegionHeight() * (marker == null ? 1.0f : marker.getScaleY());

    // and draw it
    drawSized(texture, x + (texture.getRegionWidth() - width) / 2,
        y + (texture.getRegionHeight() - height) / 2,
        width, height);
  }

  private void drawItems(Drop drop) {
    List<ItemStack> stacks = drop.getStacksList();
    Cell2 cell = drop.getCell();

    // Null when no marker exists for the cell; the stacks are then drawn unscaled and opaque.
    ItemFade marker = context.getGame().getMarkers().get(cell);
    // Drawn last to first, so the first stack ends on top.
    for (int i = stacks.size() - 1; i >= 0; i--) {
      ItemStack stack = stacks.get(i);
      drawItemPart(stack, cell, marker);
    }
  }

  private TextureRegion wornRegion(ItemStack stack) {
    builder.clear();

    // add the name of the item
    builder.append(stack.getItemId());

    // Stacks with empty attributes use the worn sprite frames.
    if (ItemComparisons.isEmptyAttributes(stack)) {
      builder.append("_worn");
    }

    // get the frames and draw correct frame
    GameData.Sprites assets = context.getSettings().sprites();
    Array<TextureRegion> gravesTexture = new Array<>(assets.getItems().lookup(builder.toString()));

    float time = context.getGame().getTime();
    // Four frames per second, wrapping around: at time 1.3 the frame is 5, so region 1 of 4 is
    // shown.
    int frame = (int) (time / 0.25f) % gravesTexture.size;

    return gravesTexture.get(frame);
  }

  /**
   * Render the items of all drops.
   */
  public void render() {
    GameWorld game = context.getGame();

    for (Drop drop : game.getNameMap().values()) {
      drawItems(drop);
    }
  }
}
