package app.util;

import app.common.Credentials;

import java.util.Locale;

/**
 * The languages the game's texts come in.
 */
public enum Language {
    ENGLISH("en", "English"),
    PORTUGUESE("pt", "Português"),
    SPANISH("es", "Español"),
    POLISH("pl", "Polski");

    private final String code;
    private final String displayName;

    Language(String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    /**
     * The two-letter ISO 639 code, e.g. "en".
     */
    public String getCode() {
        return code;
    }

    /**
     * The language's name in itself, e.g. "Español".
     */
    public String getDisplayName() {
        return displayName;
    }

    public Locale getLocale() {
        return new Locale(code);
    }

    /**
     * The language as a login and a new account send it.
     */
    public Credentials.Info.CredentialsKey getCredentialsKey() {
        return Credentials.Info.CredentialsKey.valueOf(name());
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
