package app.core;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader;

/**
 * Reads the textures shipped with the game.
 */
public class TextureLoader2 extends TextureLoader {

    public TextureLoader2(FileHandleResolver resolver) {
        super(resolver);
    }

}
