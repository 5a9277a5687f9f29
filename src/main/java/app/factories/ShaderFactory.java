package app.factories;

import app.assets.Assets;

/**
 * Builds shaders from the loaded assets.
 */
public class ShaderFactory {

    private final Assets assets;

    public ShaderFactory(Assets assets) {
        this.assets = assets;
    }

}
