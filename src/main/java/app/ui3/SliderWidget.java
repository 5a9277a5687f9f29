package app.ui3;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;

/** A slider in a named skin slider style. */
public class SliderWidget extends Slider {
  public SliderWidget(float min, float max, float stepSize, boolean vertical, Skin skin,
      String styleName) {
    super(min, max, stepSize, vertical, skin, styleName);
  }
}
