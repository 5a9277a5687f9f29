package app.text;

import com.badlogic.gdx.utils.Array;

/**
 * The emojis that can be written in texts as ":name:". Each name shows the emoji sprite of the
 * same name.
 */
public class TextCatalog {

    public static Array<TextEntry> entries() {
        return Array.with(
            new TextEntry("joy"),
            new TextEntry("cry", "sob"),
            new TextEntry("laughing", "satisfied"),
            new TextEntry("heart"),
            new TextEntry("kissing_heart"),
            new TextEntry("flushed"),
            new TextEntry("wink"),
            new TextEntry("yum"),
            new TextEntry("grin"),
            new TextEntry("+1", "thumbsup"),
            new TextEntry("-1", "thumbsdown"),
            new TextEntry("ok_hand"));
    }

}
