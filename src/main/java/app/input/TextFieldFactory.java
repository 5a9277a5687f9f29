package app.input;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import app.assets.Assets;

/** Creates the app's text inputs. */
public class TextFieldFactory {
  public static TextInput createTextField(String text, Assets assets) {
    return new TextInput(text, assets.getSkin());
  }

  public static TextInput createTextField(Assets assets) {
    return createTextField("", assets);
  }

  public static TextInput createPasswordField(Assets assets) {
    return new TextInput("", assets.getSkin(), true);
  }

  /**
   * A field that takes digits only, starting with {@code value}; a 0 leaves it empty, showing its
   * hint (the mail's and the trade's gold and shop coins, the character sale's instant price).
   */
  public static TextInput createNumberField(long value, Assets assets) {
    TextInput field = createTextField(value == 0 ? "" : Long.toString(value), assets);
    field.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
    field.setOnscreenKeyboard(new TypedKeyboard(Input.OnscreenKeyboardType.NumberPad));
    return field;
  }
}
