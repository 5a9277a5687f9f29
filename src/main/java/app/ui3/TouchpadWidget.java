package app.ui3;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad;

/** An onscreen touchpad in a named skin style that reports each press of its knob. */
public class TouchpadWidget extends Touchpad {
  public TouchpadWidget(Skin skin, String styleName, Runnable onPressed) {
    super(0, skin, styleName);
    addListener(new InputListener() {
      @Override
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        onPressed.run();
        return false;
      }
    });
  }
}
