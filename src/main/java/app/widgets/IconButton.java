package app.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/** An image button; IconButtonFactory gives it its icon. */
public class IconButton extends ImageButton {
  public IconButton(Skin skin, String styleName) {
    super(skin, styleName);
  }

  public IconButton(ImageButtonStyle style) {
    super(style);
  }
}
