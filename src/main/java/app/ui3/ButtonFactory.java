/*
 * Makes ActionButtons that differ only in the skin style name passed to the constructor: big or
 * short, each in plain, destructive, sensitive and secondary variants, plus helpers that shake a
 * button or switch it to the big style.
 */
package app.ui3;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

/**
 * Factory for creating buttons that serve particular styles/roles in the app.
 */
public class ButtonFactory {
  /**
   * The style name selects a TextButtonStyle in the skin; the label string is passed through as
   * given.
   */
  public static ActionButton makeBigButton(String longLabelResourceName, Skin skin) {
    return new ActionButton(longLabelResourceName, skin, "big");
  }

  public static ActionButton makeBigDestructiveButton(String longLabelResourceName, Skin skin) {
    return new ActionButton(longLabelResourceName, skin, "bigDestructive");
  }

  public static ActionButton makeShortDestructiveButton(String shortLabelResourceName, Skin skin) {
    return new ActionButton(shortLabelResourceName, skin, "shortDestructive");
  }

  public static ActionButton makeBigSensitiveButton(String longLabelResourceName, Skin skin) {
    return new ActionButton(longLabelResourceName, skin, "bigSensitive");
  }

  public static ActionButton makeShortSensitiveButton(String shortLabelResourceName, Skin skin) {
    return new ActionButton(shortLabelResourceName, skin, "shortSensitive");
  }

  public static ActionButton makeShortButton(String shortLabelResourceName, Skin skin) {
    return new ActionButton(shortLabelResourceName, skin, "short");
  }

  public static ActionButton makeBigSecondaryButton(String longLabelResourceName, Skin skin) {
    return new ActionButton(longLabelResourceName, skin, "bigSecondary");
  }

  public static ActionButton makeShortSecondaryButton(String shortLabelResourceName, Skin skin) {
    return new ActionButton(shortLabelResourceName, skin, "shortSecondary");
  }

  /** Shakes the button briefly to draw attention to it. */
  public static void pulse(ActionButton b) {
    b.addAction(ActionHelper.shake(0.5f, 6, 2f));
  }

  public static void applyBigStyle(ActionButton b) {
    // Looks up the same "big" TextButtonStyle that makeBigButton uses, taken from the skin the
    // button holds.
    b.setStyle(b.getSkin().get("big", TextButton.TextButtonStyle.class));
  }
}
