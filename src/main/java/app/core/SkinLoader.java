package app.core;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import app.assets.Assets;

/**
 * Prepares the skin once its file has loaded.
 */
public interface SkinLoader {

    Skin load(Assets assets);

}
