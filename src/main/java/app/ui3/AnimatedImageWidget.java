/*
 * Keeps one image, built from a list of frames, inside a table; each setFrames call replaces the
 * previous image with a new one.
 */
package app.ui3;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

/** Holds an animated image whose frames can be replaced. */
public class AnimatedImageWidget extends Table {
  private RegionImage image;

  public AnimatedImageWidget(Skin skin) {
    super(skin);
  }

  public void setFrames(Array<? extends TextureRegion> frames) {
    // Clearing first leaves only the new image in the table.
    clearChildren();
    image = new RegionImage(frames);
    add(image);
  }

  public Image getImage() {
    // Null until setFrames has been called.
    return image;
  }
}
