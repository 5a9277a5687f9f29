/*
 * Prepares the services an Android launcher needs and then starts the libGDX application. launch
 * wraps configure, which runs the default initializer and Bootstrap and obtains the Firebase
 * clients. It then wraps those clients in the app's own helpers and registers everything on the
 * caller's LauncherConfigBuilder. After taking Wi-Fi locks and starting a remote-config fetch, it
 * hands a GameListener built from that config to app.initialize as the last step. The fetch result
 * arrives later and only switches performance collection. The lock fields are static, so they
 * persist across launches in one process.
 */
package mmorpg.main;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.FirebasePerformance;

import app.client.AnalyticsTracker;
import app.client.CrashReporter;
import app.client.GameAppFactory;
import app.client.ImageShareHandler;
import app.client.LocalStore;
import app.client.NotificationHelper;
import app.client.ServerInfo;

import config.RemoteConfigSettings;

import engine.GameListener;

import errors.ErrorHandler;

import launcher.LauncherConfigBuilder;

import platform.DefaultInitializer;
import platform.PushService;

import setup.Initializer;

import startup.Bootstrap;

/**
 * Shared start-up for the launchers.
 *
 * <p>Sets up Firebase services (messaging, analytics, crashlytics), remote config,
 * push notifications, image sharing and Wi-Fi locks, then boots the libGDX android
 * application with the given {@link LauncherConfigBuilder}.
 */
class AppInitializer {

    private static WifiManager.WifiLock wifiLock;
    private static WifiManager.WifiLock lowLatencyWifiLock;

    private static void configure(
            AndroidApplication app, LauncherConfigBuilder config) throws Exception {
        var cfg = new AndroidApplicationConfiguration();
        // Immersive mode hides the system bars while the game runs.
        cfg.useImmersiveMode = true;

        Initializer init = new DefaultInitializer();
        // init has run before Bootstrap.start and before it is handed to the config.
        init.init();

        // The store is built on the Application context and is used here only by AnalyticsTracker.
        var store = new LocalStore(app.getApplication());

        Bootstrap.start(app);

        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        PushService pushService = new PushService(app, firebaseMessaging);
        NotificationHelper helper = new NotificationHelper(app, firebaseMessaging);
        AnalyticsTracker analyticsTracker = new AnalyticsTracker(analytics, store);
        CrashReporter crashReporter = new CrashReporter(crashlytics);

        // Registers the services created above on the caller's config before it reaches
        // GameListener.
        config
                .withInitializer(init)
                .withServer(new ServerInfo())
                .withErrorHandler(new ErrorHandler())
                .withAnalytics(analyticsTracker)
                .withPush(pushService)
                .withImageShare(new ImageShareHandler(app))
                .withNotifications(helper)
                .withGameFactory(new GameAppFactory())
                .withCrashReporter(crashReporter);

        acquireWifiLocks(app);
        // The fetch only starts asynchronous tasks and returns at once, so app.initialize does not
        // wait for remote values.
        fetchRemoteConfig();

        app.initialize(new GameListener(config), cfg);
    }

    private static void fetchRemoteConfig() {
        var firebaseRemoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        var configSettings =
                new RemoteConfigSettings.Builder()
                        .setFetchInterval(3600L)
                        .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        firebaseRemoteConfig
                .h()
                .continueWithTask(
                        task -> {
                            // A failed fetch fails the chained task, so the success listener does
                            // not run and performance collection is not changed here. When the
                            // task carries no exception, a generic one is thrown so the throw
                            // never gets null.
                            if (!task.isSuccessful()) {
                                throw task.getException() == null
                                        ? new Exception("Failed to fetch remote config.")
                                        : task.getException();
                            }
                            return firebaseRemoteConfig.f();
                        })
                .addOnSuccessListener(
                        activated -> {
                            boolean isEnabled =
                                    firebaseRemoteConfig.getBoolean("firebase_performance_monitoring_enabled");
                            // Collection follows the remote boolean each time a fetch and
                            // activation succeed.
                            FirebasePerformance.getInstance().setPerformanceCollectionEnabled(isEnabled);
                        });
    }

    /**
     * Runs {@link #configure}, rethrowing any failure wrapped in a {@link RuntimeException}.
     *
     * @param app    the running AndroidApplication instance
     * @param config the caller's launcher configuration
     * @throws RuntimeException if initialization fails
     */
    static void launch(AndroidApplication app, LauncherConfigBuilder config) {
        try {
            configure(app, config);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each lock is created once per process and held at most once; nothing in this class releases them.
     */
    private static void acquireWifiLocks(AndroidApplication app) {
        WifiManager wifiManager = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Standard high-performance lock
        if (wifiLock == null) {
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF,
                    "SamplePerformanceWifiLock");
            // Without reference counting, repeated acquire calls need just one release, so calling
            // launch again does not stack holds.
            wifiLock.setReferenceCounted(false);
        }
        // Acquired on every call, even when the lock object already existed.
        wifiLock.acquire();

        // Request Low Latency if supported (Android 10+)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            if (lowLatencyWifiLock == null) {
                lowLatencyWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_LOW_LATENCY,
                        "SampleLowLatencyWifiLock");
                // On versions below the guard, only the high-performance lock is held.
                lowLatencyWifiLock.setReferenceCounted(false);
            }
            lowLatencyWifiLock.acquire();
        }
    }
}
