package app.ui3;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import app.assets.Assets;

/** A password field with a button at its right end that shows or hides the password. */
public class PasswordRow {
  public static Actor create(Assets assets, TextField passwordField) {
    Skin skin = assets.getSkin();
    // State 0 hides the password and state 1 shows it.
    ToggleButton visibilityButton = new ToggleButton(skin, "state_invisible", "state_visible");
    visibilityButton.setName("passwordVisibilityButton");
    passwordField.setPasswordCharacter('*');
    passwordField.setPasswordMode(true);
    visibilityButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        passwordField.setPasswordMode(visibilityButton.getState() == 0);
      }
    });
    return TrailingButtonWrapper.attachTrailing(passwordField, visibilityButton, skin);
  }
}
