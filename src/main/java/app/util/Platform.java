package app.util;

import com.badlogic.gdx.Gdx;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * What the game asks of the device: opening links, the clipboard, and the name of the platform.
 */
public class Platform {

    private static final Pattern URL = Pattern.compile("https?://[^\\s/$.?#][^\\s]*", Pattern.CASE_INSENSITIVE);

    /**
     * Opens the link in the device's browser or mail app.
     */
    public static void openUrl(String url) {
        Gdx.net.openURI(url);
    }

    public static void copyText(String text) {
        Gdx.app.getClipboard().setContents(text);
    }

    /**
     * True for an http or https address, e.g. "https://www.example.com/badge.png"; false for no
     * text, as an empty clipboard gives.
     */
    public static boolean isValidUrl(String text) {
        return text != null && URL.matcher(text).matches();
    }

    /**
     * The platform's part of a file name, e.g. "_android".
     */
    public static String suffix() {
        return "_" + Gdx.app.getType().name().toLowerCase(Locale.ROOT);
    }
}
