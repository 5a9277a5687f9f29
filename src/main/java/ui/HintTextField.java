/*
 * Text field with a hint message that empties itself while unfocused and restores what was typed
 * when focus returns. Focus changes are posted to the render thread. Losing focus saves the text
 * and clears it, so the hint shows again. Gaining focus puts the saved text back and then, in a
 * further posted runnable, moves the cursor to its end.
 */
package ui;

import app.input.TextInput;
import app.input.TypedKeyboard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;

public class HintTextField extends TextInput {

  private String savedText = "";

  public HintTextField(String hint, Skin skin, boolean password) {
    super("", skin, password);
    setMessageText(hint);

    addListener(new FocusListener() {
      @Override
      public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
        super.keyboardFocusChanged(event, actor, focused);
        Gdx.app.postRunnable(() -> onFocusChanged(focused));
      }
    });
        
    setOnscreenKeyboard(new TypedKeyboard(Input.OnscreenKeyboardType.Default));
  }

  private void onFocusChanged(boolean focused) {
    if (focused) {
      setText(savedText);
      Gdx.app.postRunnable(() ->
        setCursorPosition(savedText.length())
      );
    } else {
      // Saved before clearing, otherwise setText("") would wipe what was typed and focus would
      // restore an empty field.
      savedText = getText();
      setText("");
    }
  }
}
