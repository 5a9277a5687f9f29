package app.ui3;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/** Places a button at the right end of a field. */
public class TrailingButtonWrapper {
  /** The field grows to the table's width; the button keeps its own size. */
  public static Actor attachTrailing(Actor field, Actor button, Skin skin) {
    Table table = new Table(skin);
    table.add(field).growX();
    table.add(button).padLeft(4);
    return table;
  }
}
