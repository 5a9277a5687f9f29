/*
 * Forwards the game's analytics calls to Firebase Analytics: events go out with a Bundle of string
 * parameters, user properties are set by name, and reset clears the collected analytics data.
 */
package app.client;

import android.os.Bundle;

import app.analytics.Analytics;

import com.badlogic.gdx.utils.ObjectMap;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Records events and user properties with Firebase Analytics.
 */
public class AnalyticsTracker implements Analytics {

    private final FirebaseAnalytics analytics;

    public AnalyticsTracker(FirebaseAnalytics analytics, LocalStore store) {
        this.analytics = analytics;
    }

    @Override
    public void logEvent(String name) {
        analytics.logEvent(name, new Bundle());
    }

    @Override
    public void logEvent(String name, ObjectMap<String, String> params) {
        // Each map entry becomes one string parameter under its key; an empty map sends the event
        // with no parameters, as the one-argument form does.
        Bundle bundle = new Bundle();
        for (ObjectMap.Entry<String, String> param : params) {
            bundle.putString(param.key, param.value);
        }
        analytics.logEvent(name, bundle);
    }

    @Override
    public void setProperty(String name, String value) {
        analytics.setUserProperty(name, value);
    }

    @Override
    public void reset() {
        analytics.resetAnalyticsData();
    }
}
