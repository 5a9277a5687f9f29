/*
 * Gives the launchers libGDX's default Android audio, handing the context and configuration
 * straight to DefaultAndroidAudio and adding no behaviour of its own.
 */
package audio;

import android.content.Context;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.DefaultAndroidAudio;

/**
 * The launchers' audio: libGDX's default Android audio.
 */
public class LauncherAudio extends DefaultAndroidAudio {

    public LauncherAudio(Context context, AndroidApplicationConfiguration config) {
        super(context, config);
    }
}
