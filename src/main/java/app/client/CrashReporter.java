package app.client;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Reports the game's crashes through Firebase Crashlytics.
 */
public class CrashReporter {

    public CrashReporter(FirebaseCrashlytics crashlytics) {
    }
}
