package app.util;

import java.util.Locale;

/**
 * Turns enum constants, constant names and codes into bundle keys and display names.
 */
public class BoostNames {

    /**
     * The bundle key of a value: a constant or a name in capitals becomes camel case
     * (NOT_ENOUGH_GOLD gives "notEnoughGold"), another name keeps its letters but starts lower case,
     * and a number is written out (3 gives "3").
     */
    public static String keyOf(Object value) {
        String name = value instanceof Enum<?> constant ? constant.name() : String.valueOf(value);
        if (!name.equals(name.toUpperCase(Locale.ROOT))) {
            return name.isEmpty() ? name : Character.toLowerCase(name.charAt(0)) + name.substring(1);
        }
        StringBuilder key = new StringBuilder(name.length());
        boolean upper = false;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == '_') {
                upper = key.length() > 0;
                continue;
            }
            key.append(upper ? c : Character.toLowerCase(c));
            upper = false;
        }
        return key.toString();
    }

    /**
     * The words of a constant's name, each capitalised: GOOGLE_PLAY gives "Google Play".
     */
    public static String displayName(Object value) {
        String name = value instanceof Enum<?> constant ? constant.name() : String.valueOf(value);
        StringBuilder text = new StringBuilder(name.length());
        boolean start = true;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == '_') {
                text.append(' ');
                start = true;
                continue;
            }
            text.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
            start = false;
        }
        return text.toString();
    }
}
