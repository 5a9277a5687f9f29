package app.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

/**
 * Toggles catching of Android's menu and back keys. Does nothing on other
 * platforms.
 */
public class AndroidInput2 {

    public static boolean isAndroid() {
        return Gdx.app.getType() == Application.ApplicationType.Android;
    }

    /**
     * Off Android this returns without touching input, so shared code can call it on any platform.
     */
    public static void setSystemKeysCaught(final boolean catchKeys) {
        if (!isAndroid()) {
            return;
        }

        // The keys are caught only when the flag is true.
        Gdx.input.setCatchKey(Input.Keys.MENU, catchKeys);
        Gdx.input.setCatchKey(Input.Keys.BACK, catchKeys);
    }
}
