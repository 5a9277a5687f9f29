/*
 * Abstract base for floating text labels tied to cells. Subclasses supply the entries, their
 * colour and a stacking height. For each entry, drawLabel positions the text relative to the
 * player's cell, the camera's cell offset and the player's step progress. It picks full or
 * alternate label text according to the abbreviate-number-effects setting, and draws it with
 * drawText, at half alpha while the game is hidden. labelColor is a reused Color that the subclass
 * colour is copied into, so changing its alpha never alters that colour.
 */
package game.render2;

import com.badlogic.gdx.graphics.Color;
import com.github.tommyettinger.textra.Layout;

import app.projectile.WorldLabel;
import app.util.Language;
import app.proto.Body.Cell2;
import game.movement.Step;
import game.movement.StepStats;
import game.render.CameraHolder;
import game.render.RenderContextBuilder;
import app.world.GameWorld;

public abstract class TextOverlayRenderer<T extends WorldLabel> extends BaseRenderer {

  private final Color labelColor;

  TextOverlayRenderer(RenderContextBuilder context) {
    super(context);
    this.labelColor = new Color();
  }

  private void drawLabel(T object) {
    GameWorld game = context.getGame();
    Cell2 cursor = game.getPlayer().getCell();
    Step.StepList offset = game.getStepLists().get(game.getPlayerId());
    float offsetX = StepStats.sumHorizontalProgress(offset);
    float offsetY = StepStats.sumVerticalProgress(offset);
    // This is the tile distance from the player's cell, shifted by the camera's offset in tiles.
    int x = object.getCell().getX() - cursor.getX();
    int y = object.getCell().getY() - cursor.getY();
    CameraHolder camera = context.getViewport();
    x += camera.getOffsetX();
    y += camera.getOffsetY();

    boolean static_ = !game.getConfig().isAbbreviateNumberEffects();
    Language level = context.getLevel();
    // Unless number effects are abbreviated, getLabelFor is used, otherwise getLabelAlt.
    String text = static_ ? object.getLabelFor(level) : object.getLabelAlt(level);
    Layout status = layouter.layout(context.getFont(), text);
    float padding = 32;
    // centerX centres the text within a 32-unit tile, so a 20-wide label gives 6.
    float centerX = (padding - status.getWidth()) / 2;
    // centerY is reused: first the text height capped at 8, then the stacking delta comes from it,
    // then it becomes object.getHeight. For example, height 12 caps to 8, count 3 gives delta 24,
    // and getHeight receives 40.
    float centerY = Math.min(8, status.getHeight());
    float delta = getHeightOffset(object).count * centerY;
    centerY = object.getHeight(delta + 16);

    // Tiles are 32 units. The x position subtracts step progress and adds the object's own x plus
    // centring, less 1. The y position starts half a tile up from the cell.
    float posX = x * 32 - offsetX + (object.getX() + centerX - 1);
    float posY = (y - .5f) * 32 - offsetY + centerY;

    labelColor.set(getLabelColor(object));
    if (game.isHidden()) {
      // Only the copy's alpha is halved, leaving the subclass colour untouched.
      labelColor.a = .5f;
    }
    drawText(text, posX, posY, labelColor);
  }

  public void render() {
    for (T object : getEntries()) {
      drawLabel(object);
    }
  }

  protected abstract Color getLabelColor(T t);

  protected abstract Iterable<T> getEntries();

  protected abstract HeightOffset getHeightOffset(T t);

  /**
   * Multipliers of the capped text height, from 0 to 7, used to stack labels upward.
   */
  protected enum HeightOffset {
    OFFSET_7_HEIGHTS(7),
    OFFSET_6_HEIGHTS(6),
    OFFSET_5_HEIGHTS(5),
    OFFSET_4_HEIGHTS(4),
    OFFSET_3_HEIGHTS(3),
    OFFSET_2_HEIGHTS(2),
    OFFSET_1_HEIGHTS(1),
    OFFSET_0_HEIGHTS(0);

    private final int count;

    HeightOffset(int count) {
      this.count = count;
    }
  }
}
