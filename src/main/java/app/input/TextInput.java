package app.input;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

/** The app's text field; a password input hides its text behind '*'. */
public class TextInput extends TextField {
  public TextInput(String text, Skin skin) {
    this(text, skin, false);
  }

  public TextInput(String text, Skin skin, boolean password) {
    super(text, skin);
    setPasswordCharacter('*');
    setPasswordMode(password);
  }
}
