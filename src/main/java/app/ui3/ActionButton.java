package app.ui3;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

/**
 * A text button in one of the app's button styles; ButtonFactory names the styles.
 */
public class ActionButton extends TextButton {
  public ActionButton(String text, Skin skin, String styleName) {
    super(text, skin, styleName);
  }
}
