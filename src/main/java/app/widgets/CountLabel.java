package app.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import app.util.Formatter;

/** A label that shows an amount, such as a price, or nothing once cleared. */
public class CountLabel extends Label {
  public CountLabel(Skin skin) {
    this(skin, "default");
  }

  public CountLabel(Skin skin, String styleName) {
    super("", skin, styleName);
  }

  public void setCount(long count) {
    setText(Formatter.formatNumber(count));
  }

  public void clearCount() {
    setText("");
  }
}
