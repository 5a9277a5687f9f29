package app.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.PatchedScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * The app's scroll pane: a PatchedScrollPane with the skin's default style unless one is named.
 */
public class ScrollPanel extends PatchedScrollPane {
  public ScrollPanel(Actor widget, Skin skin) {
    this(widget, skin, "default");
  }

  public ScrollPanel(Actor widget, Skin skin, String styleName) {
    super(widget, skin, styleName);
  }

  /** Scrolls so that the selected row of the list inside this pane is in view. */
  public void scrollToSelected() {
    if (!(getActor() instanceof List)) {
      return;
    }
    List<?> list = (List<?>) getActor();
    int index = list.getSelectedIndex();
    if (index == -1) {
      return;
    }
    // The list must be laid out for its height to match its items.
    layout();
    float itemHeight = list.getItemHeight();
    // Rows run from the top, while scrollTo takes y from the bottom of the list.
    float y = list.getHeight() - (index + 1) * itemHeight;
    scrollTo(0, y, list.getWidth(), itemHeight);
  }
}
