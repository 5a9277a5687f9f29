package app.widgets;

import com.github.tommyettinger.textra.Font;
import com.github.tommyettinger.textra.TextraLabel;
import com.github.tommyettinger.textra.TypingLabel;

/** Creates TextraTypist labels in a given font. */
public class TextraLabels {
  public static TextraLabel create(String text, Font font) {
    return new TextraLabel(text, font);
  }

  /** A label that plays its effect tokens, such as {SHAKE} or {RAINBOW}. */
  public static TypingLabel createTypingLabel(String text, Font font) {
    return new TypingLabel(text, font);
  }

  /** True when the label's markup changed how its text is shown. */
  public static boolean hasMarkup(TextraLabel label) {
    return !label.storedText.equals(label.toString());
  }
}
