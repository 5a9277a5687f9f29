/*
 * Supplies the text overlay base class with the world's missiles, a height offset and a label
 * color for each; health missiles get offset zero and one fixed color, and every other kind gets
 * offset one and the other color.
 */
package game.render2;

import com.badlogic.gdx.graphics.Color;

import app.projectile.Missile;

import game.render.RenderContextBuilder;

public class HealthBarRenderer extends TextOverlayRenderer<Missile> {

  static final Color healthColor = Color.valueOf("43a047ff");
  static final Color otherColor = Color.valueOf("0000ffff");

  public HealthBarRenderer(RenderContextBuilder context) {
    super(context);
  }

  @Override
  protected Missile.MissileArray getEntries() {
    return context.getGame().getMissiles();
  }

  @Override
  protected HeightOffset getHeightOffset(Missile element) {
    HeightOffset offset;

    // Only the HEALTH kind is singled out, so any new missile kind falls to the one-height offset.
    if (element.getKind() == Missile.Kind.HEALTH) {
      offset = HeightOffset.OFFSET_0_HEIGHTS;
    } else {
      offset = HeightOffset.OFFSET_1_HEIGHTS;
    }

    return offset;
  }

  @Override
  protected Color getLabelColor(Missile missile) {
    if (missile.getKind() == Missile.Kind.HEALTH) {
      return healthColor;
    }

    return otherColor;
  }
}
