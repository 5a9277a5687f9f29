package app.ui3;

import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/** A horizontal bar from 0 to 1 whose shown value moves to a new value over the animate duration. */
public class AnimatedSlider extends ProgressBar {
  public AnimatedSlider(Skin skin) {
    this(skin, "default-horizontal");
  }

  public AnimatedSlider(Skin skin, String styleName) {
    super(0, 1, 0.001f, false, skin, styleName);
  }
}
