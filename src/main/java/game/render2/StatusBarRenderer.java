/*
 * Supplies the text overlay base class with the world's traps, picking each trap's height offset
 * from its tier and class, and taking the label color from the trap's own bar color.
 */
package game.render2;

import com.badlogic.gdx.graphics.Color;

import app.projectile.FireTrap;
import app.projectile.PoisonTrap;
import app.projectile.SpikeTrap;
import app.projectile.Trap;

import game.render.RenderContextBuilder;

public class StatusBarRenderer extends TextOverlayRenderer<Trap> {

  public StatusBarRenderer(RenderContextBuilder context) {
    super(context);
  }

  @Override
  protected HeightOffset getHeightOffset(Trap trap) {
    HeightOffset offset;

    // The tier check runs first, so a tier-zero SpikeTrap gets OFFSET_2_HEIGHTS rather than
    // OFFSET_3_HEIGHTS; only traps of a nonzero tier reach the class checks.
    if (trap.getTier() == 0) {
      offset = HeightOffset.OFFSET_2_HEIGHTS;
    } else if (trap instanceof SpikeTrap) {
      offset = HeightOffset.OFFSET_3_HEIGHTS;
    } else if (trap instanceof PoisonTrap) {
      offset = HeightOffset.OFFSET_4_HEIGHTS;
    } else if (trap instanceof FireTrap) {
      offset = HeightOffset.OFFSET_5_HEIGHTS;
    } else {
      offset = HeightOffset.OFFSET_6_HEIGHTS;
    }

    return offset;
  }

  @Override
  protected Trap.TrapArray getEntries() {
    return context.getGame().getTraps();
  }

  @Override
  protected Color getLabelColor(Trap trap) {
    return trap.getBarColor();
  }
}
