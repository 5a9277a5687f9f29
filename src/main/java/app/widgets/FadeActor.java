package app.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.assets.Assets;

/**
 * A black overlay over the whole stage that fades out when a screen starts, then removes itself.
 */
public class FadeActor extends Image {
  public FadeActor(Assets assets) {
    super(assets.getSkin().getDrawable("shape"));
    setColor(Color.BLACK);
    setTouchable(Touchable.disabled);
    addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.removeActor()));
  }

  /** Keeps the overlay covering the stage and in front of the stage's other actors. */
  public void update() {
    if (getStage() != null) {
      setSize(getStage().getWidth(), getStage().getHeight());
      toFront();
    }
  }
}
