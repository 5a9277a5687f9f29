package app.audio;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

/**
 * Reads the music shipped with the game.
 */
public class MusicLoader extends com.badlogic.gdx.assets.loaders.MusicLoader {

    public MusicLoader(FileHandleResolver resolver) {
        super(resolver);
    }

}
