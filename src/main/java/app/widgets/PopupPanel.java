package app.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import app.assets.Assets;
import app.ui3.ActionClickListener;

/**
 * A popup row of colour swatches shown next to an actor. Tapping a swatch passes its colour to the
 * host, which answers whether the popup closes.
 */
public class PopupPanel extends Table {
  private final Host host;
  private final Array<Color> colors;
  private final Skin skin;

  public PopupPanel(Host host, Array<Color> colors, Assets assets, String scrollPaneStyleName) {
    super(assets.getSkin());
    this.host = host;
    this.colors = colors;
    this.skin = assets.getSkin();
    setName("colorPicker");
    setBackground(skin.get(scrollPaneStyleName, ScrollPane.ScrollPaneStyle.class).background);
    pad(4);
    defaults().pad(2);
  }

  /**
   * Shows the swatches beside {@code anchor}, on its stage, with {@code selected} framed; a null
   * colour frames none.
   */
  public void show(Actor anchor, Color selected) {
    clearChildren();
    for (Color color : colors) {
      Image swatch = new Image(skin.newDrawable("shape", color));
      swatch.setName("colorButton");
      Container<Image> frame = new Container<>(swatch).size(28).pad(2);
      if (color.equals(selected)) {
        frame.setBackground(skin.newDrawable("shape", Color.WHITE));
      }
      swatch.addListener(new ActionClickListener() {
        @Override
        public void onClick() {
          if (host.onColorSelected(color)) {
            remove();
          }
        }
      });
      add(frame);
    }
    pack();
    if (anchor.getStage() == null) {
      return;
    }
    anchor.getStage().addActor(this);
    Vector2 position = anchor.localToStageCoordinates(new Vector2(anchor.getWidth(), 0));
    // Kept inside the stage on the right and at the bottom.
    setPosition(Math.min(position.x, getStage().getWidth() - getWidth()), Math.max(0, position.y));
    toFront();
  }

  public interface Host {
    boolean onColorSelected(Color color);
  }
}
