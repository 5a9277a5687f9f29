package app.ui3;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

/**
 * Listens to a list's selection. {@link #onSelected} runs when a row is selected, and
 * {@link #getSelectedIndex} reads the list's current selection for lazy lookups.
 */
public class ListSelectionListener<T> extends ChangeListener {
  private final List<T> list;

  public ListSelectionListener(List<T> list) {
    this.list = list;
  }

  @Override
  public void changed(ChangeEvent event, Actor actor) {
    int index = list.getSelectedIndex();
    if (index != -1) {
      onSelected(list.getSelected(), index);
    }
  }

  /** -1 while nothing is selected. */
  public int getSelectedIndex() {
    return list.getSelectedIndex();
  }

  public void onSelected(T item, int index) {
  }
}
