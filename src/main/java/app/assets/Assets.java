package app.assets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import app.core.FontCache;
import app.core.SkinLoader;

/**
 * The game's asset manager. The skin is prepared by the skin loader on first use, once
 * skin/skin.json has loaded.
 */
public class Assets extends AssetManager {

    private final SkinLoader skinLoader;

    private final FontCache fontCache = new FontCache();

    private Skin skin;

    public Assets(SkinLoader skinLoader) {
        super(new InternalFileHandleResolver());
        this.skinLoader = skinLoader;
    }

    public Skin getSkin() {
        if (skin == null) {
            skin = skinLoader.load(this);
        }
        return skin;
    }

    /** The same as {@link #getSkin()}. */
    public Skin skin() {
        return getSkin();
    }

    public FontCache getFontCache() {
        return fontCache;
    }

}
