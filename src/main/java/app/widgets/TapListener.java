package app.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Disableable;

/**
 * A ClickListener that runs {@link #onClick()} for each click that {@link #canTrigger} lets
 * through.
 */
public abstract class TapListener extends ClickListener {
  @Override
  public void clicked(InputEvent event, float x, float y) {
    if (canTrigger(event.getListenerActor())) {
      onClick();
    }
  }

  /** Disabled actors ignore clicks; any other actor triggers. */
  protected boolean canTrigger(Actor actor) {
    return !(actor instanceof Disableable && ((Disableable) actor).isDisabled());
  }

  public abstract void onClick();
}
