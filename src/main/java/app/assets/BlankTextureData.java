/*
 * Texture data backed by one new 1x1 RGBA8888 pixmap, with no mipmaps, letting the texture dispose
 * the pixmap.
 */
package app.assets;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;

public class BlankTextureData extends PixmapTextureData {

    public BlankTextureData() {
        super(new Pixmap(1, 1, Pixmap.Format.RGBA8888), Pixmap.Format.RGBA8888, false, true);
    }

}
