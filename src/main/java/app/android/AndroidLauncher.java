/*
 * Android activity that hands the inherited launcher custom audio and input objects and keeps the
 * display awake while it runs. The two factory overrides return LauncherAudio and LauncherInput
 * where the base expects its stock types.
 */
package app.android;

import audio.LauncherAudio;
import launcher.BaseLauncher;
import launcher.LauncherInput;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidAudio;
import com.badlogic.gdx.backends.android.AndroidInput;

public class AndroidLauncher extends BaseLauncher {

    @Override
    public AndroidAudio createAudio(Context context, AndroidApplicationConfiguration config) {
        return new LauncherAudio(context, config);
    }

    @Override
    public AndroidInput createInput(Application app, Context context,
                                    Object view, AndroidApplicationConfiguration config) {
        // Passes this activity along with the backend's arguments, so the input object can reach
        // the launcher.
        return new LauncherInput(app, this, context, view, config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
