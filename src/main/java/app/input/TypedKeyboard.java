package app.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

/** An onscreen keyboard of one type, such as the email keyboard. */
public class TypedKeyboard implements TextField.OnscreenKeyboard {
  private final Input.OnscreenKeyboardType type;

  public TypedKeyboard(Input.OnscreenKeyboardType type) {
    this.type = type;
  }

  @Override
  public void show(boolean visible) {
    Gdx.input.setOnscreenKeyboardVisible(visible, type);
  }
}
