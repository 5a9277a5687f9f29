package app.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.github.tommyettinger.textra.TextraLabel;

/**
 * Turns on text wrapping for labels, optionally with an alignment from Align. Each helper returns
 * the same label, so calls can be chained.
 */
public class ActorWrapper {
  public static <A extends Label> A wrap(A label) {
    label.setWrap(true);
    return label;
  }

  public static <A extends TextraLabel> A wrap(A label) {
    label.setWrap(true);
    return label;
  }

  public static <A extends Label> A wrap(A label, int alignment) {
    label.setAlignment(alignment);
    return wrap(label);
  }

  /** {@code labelAlign} places the text in the label, {@code lineAlign} each line in the text. */
  public static <A extends Label> A wrap(A label, int labelAlign, int lineAlign) {
    label.setAlignment(labelAlign, lineAlign);
    return wrap(label);
  }

  public static <A extends TextraLabel> A wrap(A label, int alignment) {
    label.setAlignment(alignment);
    return wrap(label);
  }
}
