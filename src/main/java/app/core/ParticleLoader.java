package app.core;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;

/**
 * Reads particle effects; the images come from the atlas and prefix given in the parameters.
 */
public class ParticleLoader extends ParticleEffectLoader {

    public ParticleLoader(FileHandleResolver resolver) {
        super(resolver);
    }

}
