/*
 * Passes the locale in the I18NBundleLoader parameter, so i18n/bundle is queued for that locale.
 */
package app.core;

import com.badlogic.gdx.assets.loaders.I18NBundleLoader;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.Locale;

import app.assets.Assets;

/**
 * Queues the texts of the chosen locale.
 */
public class Preloader {

    public static void preload(Assets assets, Locale locale) {
        assets.load("i18n/bundle", I18NBundle.class, new I18NBundleLoader.I18NBundleParameter(locale));
    }

}
