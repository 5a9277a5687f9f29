package app.util;

import com.badlogic.gdx.Application.ApplicationType;

/**
 * Characters that keys type differently on each platform.
 */
public class KeyCodes {

    /**
     * The character the enter key types: a carriage return on desktop, a line feed elsewhere.
     */
    public static char enterChar(ApplicationType type) {
        return type == ApplicationType.Desktop ? '\r' : '\n';
    }
}
