/*
 * Connects an emoji button to a text field: the button opens an EmojiPicker next to itself, and
 * each chosen name goes to a listener, which in the trailing-button variant inserts the name into
 * the text. The picker is removed when the field loses keyboard focus, or when the field changes
 * while off the stage.
 */
package app.ui3;

import app.input.TextInput;
import app.input.TextInserter;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;

import app.assets.AssetCatalog;

/** Adds an emoji button to a text field. */
public class EmojiTextFieldBinder {
  public static Actor createEmojiTrailingButton(TextInput nameText, Skin skin, AssetCatalog catalog) {
    Actor emojiButton = IconButtonFactory.create(skin.getRegion("icon_emoji"), skin);
    emojiButton.setName("emojiTrailingButton");
    attachEmojiPicker(nameText, skin, catalog, emojiButton,
        emojiName -> insertText(nameText, emojiName));
    return TrailingButtonWrapper.attachTrailing(nameText, emojiButton, skin);
  }

  /** Inserts the chosen emoji's text into the input. */
  private static void insertText(TextInput textInput, String emojiName) {
    TextInserter.insert(textInput, emojiName);
  }

  public static void attachEmojiPicker(TextField input, Skin skin, AssetCatalog catalog, Actor button,
      EmojiPicker.EmojiSelectListener listener) {
    EmojiPicker picker = new EmojiPicker(skin, catalog, listener);
    input.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent changeEvent, Actor actor) {
        if (input.getStage() == null) {
          picker.remove();
        }
      }
    });
    input.addListener(new FocusListener() {
      @Override
      public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
        // Only the field's own loss of focus counts; focus changes of other actors are ignored.
        if (actor == input && !focused) {
          picker.remove();
        }
      }
    });
    button.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        Stage stage = input.getStage();
        if (stage == null) {
          return;
        }
        // Focus and the onscreen keyboard are requested only when the field lacks focus; the
        // picker then stays up until the field loses it.
        if (stage.getKeyboardFocus() != input) {
          stage.setKeyboardFocus(input);
          input.getOnscreenKeyboard().show(true);
        }
        picker.showNear(button);
      }
    });
  }
}
