/*
 * Creates TypewriterText instances with per-language base, punctuation and comma delays, using one
 * shared set for every other language, plus a uniform 0.015 set that gives punctuation no extra
 * pause.
 */
package app.client;

import app.util.Language;

public class TypewriterPresets {
    public static TypewriterText forLanguage(Language language) {
        switch (language) {
            case PORTUGUESE:
                return new TypewriterText(0.034f, 0.6f, 0.18f);
            case SPANISH:
                return new TypewriterText(0.035f, 0.62f, 0.18f);
            case POLISH:
                return new TypewriterText(0.04f, 0.9f, 0.22f);
            default:
                return new TypewriterText(0.035f, 0.6f, 0.2f);
        }
    }

    public static TypewriterText defaultTypewriter() {
        return new TypewriterText(0.015f, 0.015f, 0.015f);
    }
}
