package app.ui3;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import app.assets.Assets;
import app.widgets.IconButton;

/** Creates image buttons that show an icon over the skin's default image button. */
public class IconButtonFactory {
  /** {@code regionName} names the icon's skin region, such as "button_close". */
  public static IconButton create(Assets assets, String regionName) {
    Skin skin = assets.getSkin();
    return create(skin.getRegion(regionName), skin);
  }

  public static IconButton create(TextureRegion region, Skin skin) {
    ImageButton.ImageButtonStyle style =
        new ImageButton.ImageButtonStyle(skin.get(ImageButton.ImageButtonStyle.class));
    style.imageUp = new TextureRegionDrawable(region);
    return new IconButton(style);
  }

  /** A button in the named image button style, with the style's own image. */
  public static IconButton createNamedIconButton(Assets assets, String styleName) {
    return new IconButton(assets.getSkin(), styleName);
  }
}
