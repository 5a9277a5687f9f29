/*
 * Serves as the base for the renderers, holding the shared render context and a text layouter. It
 * converts top-down world coordinates to the batch's bottom-up screen space by subtracting them
 * from the screen height. Each draw method adds the camera offset unless applyOffset was false at
 * construction. Sprite draws reset the batch colour to white afterwards, so a caller sets a tint
 * immediately before the draw it should affect. Text goes through drawTextLayout, which lays it
 * out with the layouter and then positions it in drawLayout.
 */
package game.render2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.github.tommyettinger.textra.Font;
import com.github.tommyettinger.textra.Layout;
import game.render.CameraHolder;
import game.render.RenderContextBuilder;
import game.text.TextLayouter;

public abstract class BaseRenderer {

  protected final RenderContextBuilder context;
  protected final TextLayouter layouter;

  /**
   * When false, a zero vector replaces the camera offset, so coordinates are used as given.
   */
  private final boolean applyOffset;

  /**
   * The single-argument constructor applies the camera offset.
   */
  public BaseRenderer(RenderContextBuilder context) {
    this(context, true);
  }

  public BaseRenderer(RenderContextBuilder context, boolean applyOffset) {
    this.context = context;
    this.layouter = new TextLayouter();
    this.applyOffset = applyOffset;
  }

  private void drawLayout(Layout text, float x, float y) {
    Font font = context.getFont();
    Batch batch = context.getBatch();
    CameraHolder camera = context.getViewport();
    Vector2 screenSize = camera.getScreenSize();

    Vector2 offset = applyOffset ? camera.getOffset() : Vector2.Zero;
    x += offset.x;
    // With Align.center, adding half the width and half the height makes (x, y) the top-left
    // corner of the text block rather than its centre.
    float drawX = x + text.getWidth() / 2;
    float drawY = y + offset.y + text.getHeight() / 2;
    font.drawGlyphs(batch, text, drawX, screenSize.y - drawY, Align.center);
  }

  public void draw2(TextureRegion unit, float x, float y) {
    drawSized(unit, x, y, unit.getRegionWidth(), unit.getRegionHeight());
  }

  public void drawSized(TextureRegion unit, float x, float y, float w, float h) {
    Batch batch = context.getBatch();
    CameraHolder camera = context.getViewport();
    Vector2 offset = applyOffset ? camera.getOffset() : Vector2.Zero;

    float screenHeight = context.getViewport().getScreenSize().y;
    // The y flip works like this: with screen height 600, y 100, h 32 and no offset, the
    // bottom-left corner lands at 600 - 132 = 468, so y names the top edge in top-down
    // coordinates.
    batch.draw(unit, offset.x + x, screenHeight - (y + h + offset.y), w, h);
    // Resetting to white keeps a tint set for this draw from leaking into later draws.
    batch.setColor(Color.WHITE);
  }

  public void drawText(String text, float x, float y, Color color) {
    // Passes width 0 and Integer.MAX_VALUE lines, leaving wrapping decisions to TextLayouter.
    drawTextLayout(text, x, y, color, 0, Integer.MAX_VALUE);
  }

  public void drawTextWidth(String text, float x, float y, Color color, float width) {
    drawTextLayout(text, x, y, color, width, Integer.MAX_VALUE);
  }

  public void drawTextLayout(String text, float x, float y, Color color, float width, int maxLines) {
    Font font = context.getFont();
    Layout layout = layouter.layoutText(font, text, color, width, maxLines);
    drawLayout(layout, x, y);
  }

  public void drawRotated(TextureRegion region, float x, float y, float degrees) {
    CameraHolder camera = context.getViewport();
    Vector2 offset = applyOffset ? camera.getOffset() : Vector2.Zero;

    float w = region.getRegionWidth();
    float h = region.getRegionHeight();
    float drawX = x + offset.x;

    float screenHeight = context.getViewport().getScreenSize().y;
    float drawY = screenHeight - (y + h + offset.y);
    Batch batch = context.getBatch();
    // The origin at half width and height rotates the region about its centre, at unit scale, with
    // degrees passed straight to the batch.
    batch.draw(region, drawX, drawY, w / 2, h / 2, w, h, 1f, 1f, degrees);
    batch.setColor(Color.WHITE);
  }

  public RenderContextBuilder getContext() {
    return context;
  }
}
