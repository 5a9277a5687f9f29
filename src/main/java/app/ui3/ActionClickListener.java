package app.ui3;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.widgets.TapListener;

/**
 * A {@link TapListener} that ignores clicks on actors that have a locked/ignoring state.
 */
public abstract class ActionClickListener extends TapListener {
  @Override
  protected boolean canTrigger(Actor actor) {
    // Each known actor type answers from its own state flag. Any other actor defers to
    // TapListener.
    if (actor instanceof ToggleIconStack) {
      return ((ToggleIconStack) actor).isTouchEnabled();
    } else if (actor instanceof EnergyFixButton) {
      return ((EnergyFixButton) actor).isReady();
    } else if (actor instanceof GuardedButton) {
      return !((GuardedButton) actor).isLocked();
    } else {
      return super.canTrigger(actor);
    }
  }
}
