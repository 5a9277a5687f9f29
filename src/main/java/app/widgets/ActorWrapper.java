package app.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.github.tommyettinger.textra.TextraLabel;

/**
 * Turns on text wrapping for labels. The one-argument helpers return the same label, so calls can
 * be chained; the padded helpers return the wrapped label inside a container that fills its cell.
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

  public static <A extends Label> A wrapAligned(A label, int alignment) {
    label.setAlignment(alignment);
    return wrap(label);
  }

  public static <A extends TextraLabel> A wrapAligned(A label, int alignment) {
    label.setAlignment(alignment);
    return wrap(label);
  }

  /** Pads the wrapped label by {@code padX} on the left and on the right. */
  public static <A extends Label> Container<A> wrap(A label, float padX) {
    return wrap(label, padX, 0);
  }

  /** Pads the wrapped label by {@code padX} left and right, and by {@code padY} above and below. */
  public static <A extends Label> Container<A> wrap(A label, float padX, float padY) {
    return new Container<>(wrap(label)).fillX().pad(padY, padX, padY, padX);
  }

  /** Pads the wrapped label by {@code padX} on the left and on the right. */
  public static <A extends TextraLabel> Container<A> wrap(A label, float padX) {
    return new Container<>(wrap(label)).fillX().padLeft(padX).padRight(padX);
  }
}
