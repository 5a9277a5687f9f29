/*
 * Builds a tinted pane holding the hint icon and an ivory-tinted label, wrapping the label only
 * when it would not fit beside the icon.
 */
package app.ui3;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.client.ActorTint;
import app.util.Colors2;
import app.widgets.ActorWrapper;

/** Creates an input hint with a particular badge icon. */
public class IconHintFactory {
  public static Actor createIconHint(Skin skin, Label label, float maxHintWidth) {
    Table widgets = new Table(skin);
    widgets.setBackground("colored_pane");
    widgets.setColor(Colors2.HINT_PANEL);

    RegionImage icon = new RegionImage(skin.getRegions("icon_hint"));
    widgets.add(icon).width(icon.getWidth()).height(icon.getHeight());
    // Besides the icon, 8 more is taken off: a max of 300 with a 32-wide icon leaves 260, so a
    // 400-wide label wraps at 260 while a 200-wide one is added as it is.
    float remainingWidth = maxHintWidth - icon.getPrefWidth() - 8f;
    if (label.getPrefWidth() > remainingWidth) {
      widgets.add(ActorWrapper.wrap(ActorTint.tintIvory(label)))
          .prefWidth(remainingWidth)
          .left();
    } else {
      widgets.add(ActorTint.tintIvory(label)).left();
    }
    return widgets;
  }
}
