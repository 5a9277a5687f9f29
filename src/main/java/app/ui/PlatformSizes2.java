package app.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public class PlatformSizes2 {

    /** Returns the default size for the current platform: larger on desktop. */
    public static int getDefaultSize() {
        // Every non-desktop type, such as Android or iOS, gets 71.
        return Gdx.app.getType() == Application.ApplicationType.Desktop ? 101 : 71;
    }
}
