package app.util;

import app.assets.Assets;

import com.badlogic.gdx.utils.I18NBundle;

/**
 * Reads the texts of one section of the "i18n/bundle" that Assets loads. A key k of section S is
 * stored in the bundle as "S.k".
 */
public class LocalizedStrings {

    private final I18NBundle bundle;
    private final String section;

    public LocalizedStrings(Assets assets, String section) {
        this.bundle = assets.get("i18n/bundle", I18NBundle.class);
        this.section = section;
    }

    public String get(String key) {
        return bundle.get(section + "." + key);
    }
}
