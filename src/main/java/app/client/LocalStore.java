package app.client;

import android.app.Application;

/**
 * The application's local key/value storage.
 */
public class LocalStore {

    public LocalStore(Application application) {
    }
}
