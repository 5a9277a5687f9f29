package app.input;

import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

/** Inserts text into a field at its cursor. */
public class TextInserter {
  /** The cursor ends after the inserted text, and the field fires a ChangeEvent. */
  public static void insert(TextField field, String text) {
    String current = field.getText();
    int cursor = Math.min(field.getCursorPosition(), current.length());
    field.setText(current.substring(0, cursor) + text + current.substring(cursor));
    field.setCursorPosition(cursor + text.length());
    field.fire(new ChangeListener.ChangeEvent());
  }
}
