/*
 * Supplies the text overlay base class with the world's lingering entries, every one at offset
 * seven heights with a white label.
 */
package game.render2;

import com.badlogic.gdx.graphics.Color;

import app.projectile.Lingering;

import game.render.RenderContextBuilder;

/**
 * Renders the white bars for {@link Lingering}s.
 */
public class WhiteBarRenderer extends TextOverlayRenderer<Lingering> {

  public WhiteBarRenderer(RenderContextBuilder context) {
    super(context);
  }

  @Override
  protected Lingering.LingeringArray getEntries() {
    return context.getGame().getLingering();
  }

  @Override
  protected HeightOffset getHeightOffset(Lingering element) {
    return HeightOffset.OFFSET_7_HEIGHTS;
  }

  @Override
  protected Color getLabelColor(Lingering lingering) {
    return Color.WHITE;
  }
}
