/*
 * Returns a new TextureParameter on each call, with both minification and magnification filters
 * set to Nearest so scaled pixels stay sharp.
 */
package app.assets;

import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;

public class NearestTextureParams {

    public static TextureLoader.TextureParameter nearestParameters() {
        TextureLoader.TextureParameter params = new TextureLoader.TextureParameter();
        params.minFilter = params.magFilter = Texture.TextureFilter.Nearest;
        return params;
    }

}
