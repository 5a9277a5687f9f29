/*
 * Finds emoji references in chat text and rewrites them through an EmojiReplacer. It handles
 * :name: shortcodes whose name is in FontSetup.soundNames, and a fixed set of emoticons that stand
 * alone. The three public entry points differ only in the replacer: one emits color markup around
 * the name, one removes the references, and one removes them while collecting the names it
 * matched.
 */
package app.client;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;

import app.assets.FontSetup;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiShortcodes {
    private static final ObjectMap<String, String> shortcodeMap = buildShortcodeMap();

    public static String escapeAndFormat(String message) {
        // Brackets are doubled before the markup is inserted, so brackets the user typed are
        // escaped while the ones added by formatEmojiMarkup stay active.
        String escaped = message.replaceAll("\\[", "[[");
        return formatEmojiMarkup(escaped);
    }

    private static String formatEmojiMarkup(String message) {
        return replaceShortcodes(message, new EmojiReplacer() {

            @Override
            public void onMatched(final String s) {
            }

            @Override
            public String replacement(String matched) {
                return "[WHITE][+" + matched + "][]";
            }

        });
    }

    public static ObjectSet<String> extractEmojiNames(String message) {
        final ObjectSet<String> names = new ObjectSet();
        replaceShortcodes(message, new EmojiReplacer() {

            @Override
            public void onMatched(final String s) {
                names.add(s);
            }

            @Override
            public String replacement(String matched) {
                return "";
            }

        });
        return names;
    }

    private static ObjectMap<String, String> buildShortcodeMap() {
        ObjectMap<String, String> map = new ObjectMap<>();
        map.put(":)", "joy");
        map.put(":(", "cry");

        map.put("xD", "laughing");
        map.put("<3", "heart");
        map.put(":*", "kissing_heart");
        map.put(":o", "flushed");
        map.put(";)", "wink");
        map.put(":p", "yum");
        map.put(":D", "grin");
        return map;
    }

    private static String replaceShortcodes(String message, EmojiReplacer replacer) {
        // Shortcode names may use only lowercase letters, underscore, hyphen, plus and the digit
        // 1; any other name is left as typed.
        Pattern emojiMatcher = Pattern.compile(":([a-z_\\-\\+1]+):");
        String updated = message;
        Matcher matcher = emojiMatcher.matcher(message);

        // Matching runs on the original message while edits go to updated. replace changes every
        // copy of a shortcode at once, so a repeated name only calls onMatched again and changes
        // nothing more.
        while (matcher.find()) {
            String emojiName = matcher.group(1);
            if (FontSetup.soundNames.contains(emojiName)) {
                replacer.onMatched(emojiName);
                String replacement = replacer.replacement(emojiName);
                updated = updated.replace(":" + emojiName + ":", replacement);
            }
        }

        for (ObjectMap.Entry<String, String> entry : shortcodeMap) {
            String emoticon = entry.key;
            // (?i) lets emoticons match in any case, so xD also matches XD, and (?m) lets ^ and $
            // match at each line break. The emoticon must be bounded by a space or a line edge on
            // both sides.
            String regex = "(?im)(^| )\\Q" + emoticon + "\\E($| )";
            String replaced = updated.replaceAll(regex, "$1" + replacer.replacement(entry.value) + "$2");
            // onMatched fires once per emoticon, and only when at least one occurrence was
            // replaced.
            if (!replaced.equals(updated)) {
                replacer.onMatched(entry.value);
            }
            updated = replaced;
        }

        return updated;
    }

    public static String stripEmojis(String message) {
        return replaceShortcodes(message, new EmojiReplacer() {

            @Override
            public void onMatched(final String s) {
            }

            @Override
            public String replacement(String matched) {
                return "";
            }

        });
    }

    private interface EmojiReplacer {
        void onMatched(String s);

        String replacement(String s);
    }
}
