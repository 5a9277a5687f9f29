package app.client;

import app.data.GameDataProto.LocalizedText;
import app.util.Language;

public class ItemText {
    /**
     * The text in the given language. No other language stands in, so a text that was never
     * translated comes back empty.
     */
    public static String localize(Language language, LocalizedText text) {
        switch (language) {
            case PORTUGUESE:
                return text.getPortuguese();
            case SPANISH:
                return text.getSpanish();
            case POLISH:
                return text.getPolish();
            default:
                return text.getEnglish();
        }
    }
}
