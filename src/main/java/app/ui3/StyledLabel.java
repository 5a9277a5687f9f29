package app.ui3;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/** A label in a named skin label style. */
public class StyledLabel extends Label {
  public StyledLabel(CharSequence text, Skin skin) {
    super(text, skin);
  }

  public StyledLabel(CharSequence text, Skin skin, String styleName) {
    super(text, skin, styleName);
  }
}
