package app.media;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

/**
 * Where the screenshots are kept: PNG files in the "screenshots" folder of the local storage, one
 * per name.
 */
public class ScreenshotFiles {

    private static final String DIRECTORY = "screenshots/";

    private static final String EXTENSION = ".png";

    /**
     * The local path of the screenshot with this name, which has no extension.
     */
    public static String pathFor(String name) {
        return DIRECTORY + name + EXTENSION;
    }

    /**
     * The screenshots kept, none when the folder doesn't exist.
     */
    public static FileHandle[] listFiles() {
        return Gdx.files.local(DIRECTORY).list(EXTENSION);
    }
}
