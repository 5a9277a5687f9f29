package app.ui3;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import app.client.GameConstants;

/**
 * A button that shows any row of actors, such as an icon and a label. While it is not ready its
 * content is greyed out and ActionClickListener ignores its clicks.
 */
public class EnergyFixButton extends Button {
  private boolean ready = true;

  public EnergyFixButton(Skin skin) {
    super(skin);
  }

  public EnergyFixButton(Skin skin, String styleName) {
    super(skin, styleName);
  }

  /** Replaces the content with the given actors, left to right. */
  public void setContent(Actor... actors) {
    clearChildren();
    for (Actor actor : actors) {
      add(actor);
    }
    applyTint();
  }

  public boolean isReady() {
    return ready;
  }

  public void setReady(boolean ready) {
    this.ready = ready;
    applyTint();
  }

  private void applyTint() {
    Color color = ready ? Color.WHITE : GameConstants.gray;
    for (Actor child : getChildren()) {
      child.setColor(color);
    }
  }
}
