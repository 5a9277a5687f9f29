package app.ui3;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import app.client.GameConstants;

/**
 * A checkbox whose image is centered in its cell, with a small gap before the label. The image is
 * greyed out while disabled.
 */
public class CenteredCheckBox extends CheckBox {

  public CenteredCheckBox(String text, Skin skin, String styleName) {
    super(text, skin, styleName);
    centerImageCell();
  }

  public CenteredCheckBox(String text, Skin skin) {
    super(text, skin);
    centerImageCell();
  }

  private void centerImageCell() {
    Cell<Image> cell = getImageCell();
    // Centers the image in its cell and leaves a 2-unit gap before the label.
    cell.center().padRight(2);
  }

  @Override
  public void setDisabled(boolean isDisabled) {
    super.setDisabled(isDisabled);
    // Re-enabling restores white, so the tint always follows the disabled state.
    getImage().setColor(isDisabled ? GameConstants.gray : Color.WHITE);
  }
}
