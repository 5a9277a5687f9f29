package app.ui3;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

/** Runs {@link #onTextChanged()} whenever the text field it is added to changes. */
public abstract class TextChangeListener extends ChangeListener {
  @Override
  public void changed(ChangeEvent event, Actor actor) {
    onTextChanged();
  }

  public abstract void onTextChanged();
}
