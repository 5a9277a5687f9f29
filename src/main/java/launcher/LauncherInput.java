package launcher;

import android.app.Activity;
import android.content.Context;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.DefaultAndroidInput;

/**
 * The launchers' input: libGDX's default Android input, created for the launcher activity.
 */
public class LauncherInput extends DefaultAndroidInput {

    public LauncherInput(Application app, Activity activity, Context context, Object view,
                         AndroidApplicationConfiguration config) {
        super(app, context, view, config);
    }
}
