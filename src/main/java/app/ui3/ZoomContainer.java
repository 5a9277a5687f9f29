package app.ui3;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;

import app.assets.Assets;
import game.hero.ButtonIds.EffectKind.ButtonAction;

/**
 * Holds one actor and plays a button effect on it: GLOW pulses the actor larger and back (or,
 * without zoom, fainter and back) until the effect changes.
 */
public class ZoomContainer<T extends Actor> extends Container<T> {
  private final boolean zoom;
  private ButtonAction effect = ButtonAction.UNKNOWN;
  private Action effectAction;
  private final Color tint = new Color(Color.WHITE);

  public ZoomContainer(Assets assets) {
    this(true, assets);
  }

  public ZoomContainer(boolean zoom, Assets assets) {
    this.zoom = zoom;
    setTransform(zoom);
  }

  @Override
  public void layout() {
    super.layout();
    setOrigin(getWidth() / 2, getHeight() / 2);
  }

  public ButtonAction getEffect() {
    return effect;
  }

  /** A null effect counts as UNKNOWN, which plays nothing. */
  public void setEffect(ButtonAction effect) {
    if (effect == null) {
      effect = ButtonAction.UNKNOWN;
    }
    if (effect == this.effect) {
      return;
    }
    this.effect = effect;
    if (effectAction != null) {
      removeAction(effectAction);
      effectAction = null;
    }
    setScale(1);
    setColor(tint);
    if (effect == ButtonAction.GLOW) {
      effectAction = Actions.forever(zoom
          ? Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 0.4f, Interpolation.sine),
              Actions.scaleTo(1, 1, 0.4f, Interpolation.sine))
          : Actions.sequence(Actions.alpha(0.6f * tint.a, 0.4f, Interpolation.sine),
              Actions.alpha(tint.a, 0.4f, Interpolation.sine)));
      addAction(effectAction);
    }
  }

  /** The colour the container is drawn in while no effect changes it. */
  public void setTint(Color tint) {
    this.tint.set(tint);
    setColor(tint);
  }
}
