package app.ui3;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.CharArray;

import app.client.TypewriterText;

/**
 * A label whose text is typed out over time by a TypewriterText. A prefix, such as a speaker's
 * name, can be shown at once before the typed text.
 */
public class TypewriterLabel extends Label {
  private TypewriterText typewriter;
  private final StringBuilder shown = new StringBuilder();

  public TypewriterLabel(Skin skin, TypewriterText typewriter) {
    super("", skin);
    this.typewriter = typewriter;
  }

  public void setTypewriter(TypewriterText typewriter) {
    this.typewriter = typewriter;
  }

  /** Starts typing {@code text} from an empty label. */
  @Override
  public void setText(CharSequence text) {
    // Label's constructor sets its text before this label's fields exist.
    if (typewriter == null) {
      super.setText(text);
      return;
    }
    setPrefixedText("", text);
  }

  /** Shows {@code prefix} at once, then types {@code text} after it. */
  public void setPrefixedText(CharSequence prefix, CharSequence text) {
    shown.setLength(0);
    shown.append(prefix);
    super.setText(shown);
    typewriter.setText(text);
  }

  @Override
  public void act(float delta) {
    super.act(delta);
    show(typewriter.advance(delta));
  }

  private void show(CharArray revealed) {
    if (revealed.size > 0) {
      shown.append(revealed.items, 0, revealed.size);
      super.setText(shown);
    }
  }

  /** Shows the rest of the text at once. */
  public void reset() {
    show(typewriter.takeRemaining());
  }

  /** The typed share of the text, from 0 to 1. */
  public float getProgress() {
    return typewriter.progress();
  }

  public boolean isFinished() {
    return typewriter.isFinished();
  }
}
