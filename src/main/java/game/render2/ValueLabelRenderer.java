/*
 * Labels every orbital in the game, gold when active and lime otherwise. With a height offset of
 * 0, the stacking delta is 0, so getHeight always receives 16.
 */
package game.render2;

import com.badlogic.gdx.graphics.Color;

import app.projectile.Orbital;
import game.render.RenderContextBuilder;

public class ValueLabelRenderer extends TextOverlayRenderer<Orbital> {

  public ValueLabelRenderer(RenderContextBuilder context) {
    super(context);
  }

  @Override
  protected Color getLabelColor(Orbital t) {
    return t.isActive() ? Color.GOLD : Color.LIME;
  }

  @Override
  protected Orbital.OrbitalArray getEntries() {
    return context.getGame().getOrbitals();
  }

  @Override
  protected HeightOffset getHeightOffset(Orbital t) {
    return HeightOffset.OFFSET_0_HEIGHTS;
  }
}
