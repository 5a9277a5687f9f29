package app.ui3;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * An image button with one skin region per state. Each click moves to the next state, wrapping
 * after the last, before the listeners added by callers run.
 */
public class ToggleButton extends ImageButton {
  private final Skin skin;
  private final String[] regionNames;
  private int state;

  public ToggleButton(Skin skin, String... regionNames) {
    super(new ImageButtonStyle(skin.get(ImageButtonStyle.class)));
    this.skin = skin;
    this.regionNames = regionNames;
    setState(0);
    addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        if (!isDisabled()) {
          setState((state + 1) % regionNames.length);
        }
      }
    });
  }

  public int getState() {
    return state;
  }

  public void setState(int state) {
    this.state = state;
    getStyle().imageUp = new TextureRegionDrawable(skin.getRegion(regionNames[state]));
    // The image reads the style's drawable when the button is laid out and drawn.
    getImage().setDrawable(getStyle().imageUp);
  }
}
