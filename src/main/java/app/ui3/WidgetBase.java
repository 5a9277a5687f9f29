package app.ui3;

import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

/** A group that draws itself at the size it sets, and asks a layout for that size. */
public class WidgetBase extends WidgetGroup {
  @Override
  public float getPrefWidth() {
    return getWidth();
  }

  @Override
  public float getPrefHeight() {
    return getHeight();
  }
}
