package app.ui3;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.client.GameConstants;
import app.assets.Assets;
import app.widgets.IconButton;

/**
 * A button with the "image_button" style and an icon on top of it. When disabled, the stack
 * ignores touches and the icon is greyed out.
 */
public class ToggleIconStack extends Stack {

  private final Image icon;

  public ToggleIconStack(Assets assets, String iconName) {
    Skin skin = assets.getSkin();
    IconButton button = IconButtonFactory.createNamedIconButton(assets, "image_button");
    icon = new Image(skin.getRegion("icon_" + iconName));
    // The button is added first, so the icon is drawn on top of it.
    add(button);
    add(wrapIcon(icon));
    setIconEnabled(true);
  }

  private static Table wrapIcon(Image icon) {
    Table wrapper = new Table();
    wrapper.add(icon);
    // The icon wrapper ignores touch, so taps fall through to the button beneath.
    wrapper.setTouchable(Touchable.disabled);
    return wrapper;
  }

  public boolean isTouchEnabled() {
    // Only Touchable.enabled counts; childrenOnly and disabled both return false.
    return getTouchable() == Touchable.enabled;
  }

  public void setIconEnabled(boolean enabled) {
    // Disabling blocks touch for the whole stack, button included, and greys the icon.
    setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
    icon.setColor(enabled ? Color.WHITE : GameConstants.gray);
  }
}
