/*
 * Gives a 30 ms vibration when the user setting allows it and the device reports suitable
 * hardware.
 */
package app.client;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

public class VibrationHelper {
    private final GameSettings settings;

    public VibrationHelper(GameSettings settings) {
        this.settings = settings;
    }

    private void vibrate() {
        // Any exception from the platform call is swallowed, so a failed vibration never reaches
        // the caller.
        try {
            Gdx.input.vibrate(30);
        } catch (Exception e) {}
    }

    /**
     * A Vibrator peripheral is required everywhere, and iOS additionally requires HapticFeedback.
     */
    public static boolean isVibrationAvailable() {
        if (!Gdx.input.isPeripheralAvailable(Input.Peripheral.Vibrator)) {
            return false;
        }
        return Gdx.app.getType() != Application.ApplicationType.iOS
                || Gdx.input.isPeripheralAvailable(Input.Peripheral.HapticFeedback);
    }

    public void vibrateIfEnabled() {
        if (settings.isVibrationEnabled() && isVibrationAvailable()) {
            vibrate();
        }
    }
}
