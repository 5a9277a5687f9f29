package app.ui3;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import app.util.Formatter;

/** A label that shows a number of seconds left as a duration. */
public class CountdownLabel extends Label {
  private long seconds = Long.MIN_VALUE;

  public CountdownLabel(Skin skin) {
    this(skin, "default");
  }

  public CountdownLabel(Skin skin, String styleName) {
    super("", skin, styleName);
  }

  /** Returns true when the shown time changed, that is once per second of a running countdown. */
  public boolean setSeconds(long seconds) {
    boolean changed = seconds != this.seconds;
    this.seconds = seconds;
    setText(Formatter.formatDuration(seconds * 1000));
    return changed;
  }
}
