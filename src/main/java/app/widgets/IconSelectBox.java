/*
 * Swaps SelectBox's drop-down for a SelectableList by overriding newScrollPane and newList. The
 * list's text per row comes from the box's toString, and the icon, icon-size and row-height
 * setters forward to that list.
 */
package app.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;

/** A SelectBox whose drop-down list is a SelectableList, so its rows can show actors. */
public class IconSelectBox<T> extends SelectBox<T> {
  public IconSelectBox(Skin skin) {
    super(skin);
  }

  @Override
  protected SelectBoxScrollPane<T> newScrollPane() {
    return new SelectBoxScrollPane<T>(this) {
      @Override
      protected List<T> newList() {
        return new SelectableList<T>(IconSelectBox.this.getStyle().listStyle) {
          @Override
          public String toString(T item) {
            // Delegating keeps each drop-down row's text the same as the text the box shows for
            // its selection.
            return IconSelectBox.this.toString(item);
          }
        };
      }
    };
  }

  private SelectableList<T> getSelectableList() {
    // The cast relies on newScrollPane having built the list as a SelectableList.
    return (SelectableList<T>) getList();
  }

  public void setIcons(Array<? extends Actor> icons) {
    getSelectableList().setIcons(icons);
  }

  public void setIconSize(float iconSize) {
    getSelectableList().setIconSize(iconSize);
  }

  public void setRowHeight(float rowHeight) {
    getSelectableList().setRowHeight(rowHeight);
  }
}
