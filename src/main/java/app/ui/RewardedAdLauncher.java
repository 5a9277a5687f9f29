/*
 * Starts a rewarded ad and routes its outcome back to the game. If the ad is unavailable, launch
 * shows an error notice and stops. Otherwise it shows a launching notice and passes the ad a
 * callback. Success runs the given RewardTracker, which logs an analytics event before calling
 * onRewarded; failure shows an error notice and sends the error text through the action queue.
 */
package app.ui;

import adhost.RewardedAd;
import app.net.ActionQueue;
import app.model.Notification;
import app.world.GameWorld;
import app.util.LocalizedStrings;
import app.assets.Assets;
import app.client.ServerInfo;
import app.proto.ClientMessage;
import app.proto.ErrorMessage;
import app.analytics.Analytics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;

public class RewardedAdLauncher {
    /**
     * Subclasses supply the reward in onRewarded, and run always logs the watch before granting
     * it.
     */
    public static abstract class RewardTracker implements Runnable {
        private final Analytics analytics;
        private final String adType;

        protected RewardTracker(Analytics analytics, String adType) {
            this.analytics = analytics;
            this.adType = adType;
        }

        void trackWatched() {
            ObjectMap<String, String> map = new ObjectMap<>();
            // The event carries a single "type" parameter holding the adType given at
            // construction.
            map.put("type", adType);
            analytics.logEvent("watched_rewarded_ad", map);
        }

        @Override
        public void run() {
            trackWatched();
            onRewarded();
        }

        protected abstract void onRewarded();
    }

    public static void launch(final RewardedAd ad, final GameWorld world, final Assets assets, final ActionQueue queue, final RewardTracker tracker) {
        final LocalizedStrings strings = new LocalizedStrings(assets, "Status");

        if (ad.isUnavailable()) {
            world.showNotification(new Notification(strings.get("notPossible"), Notification.NotificationType.ERROR));
            return;
        }

        world.showNotification(new Notification(strings.get("rewardedAdLaunching")));

        ServerInfo serverInfo = assets.get("server", ServerInfo.class);
        RewardedAd.Callback callback = new RewardedAd.Callback() {
            @Override
            public void onSuccess() {
                // postRunnable defers both outcomes to the libGDX application thread, so the
                // tracker and the failure handling run there whichever thread the ad calls back
                // on.
                Gdx.app.postRunnable(tracker);
            }

            @Override
            public void onError(final String error) {
                Gdx.app.postRunnable(() -> {
                    showFailure(world, queue, strings, error);
                });
            }
        };
        String worldKey = world.getServerState().getWorldKey();
        // The first argument is true when the server reports ready or local. The world key is
        // passed along with the callback.
        ad.show(serverInfo.isReady() || serverInfo.isLocal(), worldKey, callback);
    }

    /**
     * The error text is prefixed before sending: "timeout" becomes "Rewarded ad error: timeout".
     */
    private static void showFailure(GameWorld world, ActionQueue queue, LocalizedStrings strings, String error) {
        world.showNotification(new Notification(strings.get("rewardedAdFailed"), Notification.NotificationType.ERROR));
        queue.send(ClientMessage.ActionMessage.newBuilder()
                .setError(ErrorMessage.ErrorText.newBuilder().setText("Rewarded ad error: " + error))
                .build());
    }
}
