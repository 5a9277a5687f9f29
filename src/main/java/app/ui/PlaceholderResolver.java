/*
 * Substitutes $key tokens from a map into text, and returns an empty string if any $ remains
 * afterwards.
 */
package app.ui;

import com.badlogic.gdx.utils.ObjectMap;

public class PlaceholderResolver {

    private static final ObjectMap<String, String> defaultPlaceholders = new ObjectMap<>();

    public static String resolvePlaceholders(
            String item,
            final ObjectMap<String, String> placeholders
    ) {
        // The default map is never filled, so a null map replaces nothing and any text containing
        // $ comes back empty.
        final var actualPlaceholders = placeholders == null ? defaultPlaceholders : placeholders;

        for (final var entry : actualPlaceholders) {
            // replaceAll reads each value as a regex replacement, so a $ or a backslash in a value
            // is treated specially. Keys are matched in map iteration order, so key a can consume
            // the front of $ab before key ab is tried.
            item = item.replaceAll("\\$" + entry.key, entry.value);
        }

        // Any placeholder left unresolved blanks the whole text.
        if (item.contains("$")) {
            return "";
        }

        return item;
    }
}
