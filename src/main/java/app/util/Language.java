package app.util;

import java.util.Locale;

/**
 * The languages the game's texts come in.
 */
public enum Language {
    ENGLISH("en"),
    PORTUGUESE("pt"),
    SPANISH("es"),
    POLISH("pl");

    private final String code;

    Language(String code) {
        this.code = code;
    }

    /**
     * The two-letter ISO 639 code, e.g. "en".
     */
    public String getCode() {
        return code;
    }

    public Locale getLocale() {
        return new Locale(code);
    }

    /**
     * The constant with this name, or ENGLISH for a name that matches none.
     */
    public static Language fromName(String name) {
        for (Language language : values()) {
            if (language.name().equals(name)) {
                return language;
            }
        }
        return ENGLISH;
    }
}
