package app.state;

import java.util.Locale;

/**
 * Keys under which player names are stored, so that names differing only in case match.
 */
public class EnumNames {

    public static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }
}
