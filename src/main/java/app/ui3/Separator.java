package app.ui3;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * A rule between sections. It stretches over its cell, so a cell that grows in x gives a
 * horizontal rule and one that grows in y a vertical rule.
 */
public class Separator extends Image {
  public Separator(Skin skin) {
    this(skin, "rule");
  }

  /** {@code drawableName} names the skin drawable that is drawn, such as "rule_dense". */
  public Separator(Skin skin, String drawableName) {
    super(skin, drawableName);
  }
}
