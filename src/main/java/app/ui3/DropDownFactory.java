package app.ui3;

import app.widgets.IconSelectBox;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

/**
 * Creates an invisible selectbox stacked beneath the actor chosen to be the drop down button, and
 * returns the resulting {@code Stack}.
 * When the dropdown button is tapped, a selection list will pop up from the selectbox.
 */
public class DropDownFactory {

  public static Actor attachDropDown(Actor dropDownIcon, Array<String> items, Skin skin,
      SelectionListener listener) {
    // A null group list makes newSelectBox build a plain SelectBox.
    return attachDropDownGroups(dropDownIcon, items, null, skin, listener);
  }

  public static Actor attachDropDownGroups(Actor dropDownIcon,
      Array<String> items, Array<WidgetGroup> groups, Skin skin, SelectionListener listener) {
    SelectBox<String> selectBox = newSelectBox(groups, skin);
    selectBox.setItems(items);
    // If the icon has no name, Java string concatenation gives "nullDropDownSelectBox".
    selectBox.setName(dropDownIcon.getName() + "DropDownSelectBox");
    selectBox.setVisible(false);
    Table table = new Table();
    // The 1x1 cell keeps the hidden select box from enlarging the stack, so the icon sets the
    // stack's size.
    table.add(selectBox).size(1);
    // The icon is added last, so it is drawn on top and gets hits before the table.
    Stack stack = new Stack(table, dropDownIcon);
    // Add a click listener to the dropDownButton; this click causes the
    // selectbox to pop up its dropdown.
    dropDownIcon.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        selectBox.showScrollPane();
      }
    });
    // Forward selection changes to the listener.
    selectBox.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor actor) {
        listener.onSelected(selectBox.getSelected(), selectBox.getSelectedIndex());
      }
    });
    return stack;
  }

  private static SelectBox<String> newSelectBox(Array<WidgetGroup> groups, Skin skin) {
    if (groups == null) {
      return new SelectBox<>(skin);
    } else {
      IconSelectBox<String> s = new IconSelectBox<>(skin);
      s.setIcons(groups);
      return s;
    }
  }

  public interface SelectionListener {
    void onSelected(String selectedName, int index);
  }
}
