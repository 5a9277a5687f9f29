package app.ui3;

import com.badlogic.gdx.scenes.scene2d.ui.Button;

/** A button that ActionClickListener ignores while it is locked. */
public abstract class GuardedButton extends Button {
  public abstract boolean isLocked();
}
