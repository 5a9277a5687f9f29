package launcher;

import com.badlogic.gdx.backends.android.AndroidApplication;

/**
 * The libGDX activity that the launchers extend.
 */
public class BaseLauncher extends AndroidApplication {
}
