package app.ui3;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.IntSet;

import app.assets.Assets;

/**
 * A field that shows a key and takes the next key pressed while it has the keyboard focus. Keys
 * that are already taken are refused. A new key fires a ChangeEvent.
 */
public class KeyField extends TextField {
  private final IntSet takenKeys;
  private int keyCode;

  public KeyField(Assets assets, IntSet takenKeys) {
    this(assets, takenKeys, Input.Keys.UNKNOWN);
  }

  /** {@code keyName} is a name as Input.Keys.toString gives it; an empty name is no key. */
  public KeyField(Assets assets, IntSet takenKeys, String keyName) {
    this(assets, takenKeys, keyName.isEmpty() ? Input.Keys.UNKNOWN : Input.Keys.valueOf(keyName));
  }

  public KeyField(Assets assets, IntSet takenKeys, int keyCode) {
    super("", assets.getSkin());
    this.takenKeys = takenKeys;
    showKey(keyCode);
    // Captured before the field's own listener, so keys never edit the text.
    addCaptureListener(new InputListener() {
      @Override
      public boolean keyDown(InputEvent event, int keycode) {
        event.cancel();
        if (keycode != KeyField.this.keyCode && !takenKeys.contains(keycode)) {
          showKey(keycode);
          fire(new ChangeListener.ChangeEvent());
        }
        return true;
      }

      @Override
      public boolean keyTyped(InputEvent event, char character) {
        event.cancel();
        return true;
      }

      @Override
      public boolean keyUp(InputEvent event, int keycode) {
        event.cancel();
        return true;
      }
    });
  }

  private void showKey(int keyCode) {
    this.keyCode = keyCode;
    setText(keyCode == Input.Keys.UNKNOWN || keyCode == -1 ? "" : Input.Keys.toString(keyCode));
  }

  public int getKeyCode() {
    return keyCode;
  }

  /** The key's name, as Input.Keys.valueOf reads it back; empty for no key. */
  public String currentKey() {
    return getText();
  }
}
