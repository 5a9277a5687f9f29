package app.input;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;

/** A text field of several lines. */
public class TextAreaInput extends TextArea {
  public TextAreaInput(String text, Skin skin) {
    super(text, skin);
  }
}
