package app.client;

import android.app.Activity;

/**
 * The platform under a store provider: the activity through which the store is reached.
 */
public class PlatformAdapter {

    private final Activity activity;

    public PlatformAdapter(Activity activity) {
        this.activity = activity;
    }
}
