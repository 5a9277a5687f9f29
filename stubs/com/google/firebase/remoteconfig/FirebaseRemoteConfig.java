// Stand-in for Firebase Remote Config's FirebaseRemoteConfig, under the shrunk member names that
// the project calls: h = fetch, f = activate. No config service exists here: a fetch succeeds with
// no values, activating it changes nothing, and every key reads as its default.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import config.RemoteConfigSettings;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(RemoteConfigSettings settings) {
        return Task.forResult(null);
    }

    public Task<Void> h() {
        return Task.forResult(null);
    }

    public Task<Boolean> f() {
        return Task.forResult(false);
    }

    public boolean getBoolean(String key) {
        return false;
    }
}
