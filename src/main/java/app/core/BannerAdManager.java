/*
 * Decides when to load a banner ad through the ad host and when to hide it, and turns load
 * failures into error actions on the message queue. requestBanner is the entry point. The first
 * call that passes the level, trial, start-up-time and battle checks records the clock time and
 * starts a load. Every later call only hides the banner once more than 70 time units have passed
 * since that recorded time. Errors from the ad controller are posted to the render thread before
 * being sent as an ErrorMessage action.
 */
package app.core;

import app.proto.ClientMessage.ActionMessage;
import app.proto.ErrorMessage;

import adhost.AdHost;
import ads.AdController.AdPlacement;

import app.net.ActionQueue;

import app.assets.Assets;

import app.client.ServerInfo;

import app.entity.PlayerProfile;

import app.client.BattleChecks;
import app.world.GameWorld;

import com.badlogic.gdx.Gdx;

public class BannerAdManager {

    private final AdHost adHost;
    private final Assets uiContext;
    private final GameWorld clock;
    private final ActionQueue messageSender;
    /**
     * Clock time of the one load that went through; zero means no load yet, and requestBanner uses
     * that as its gate.
     */
    private float lastRequestTime;

    public BannerAdManager(AdHost host, Assets context, GameWorld clock, ActionQueue messageSender) {
        adHost = host;
        uiContext = context;
        this.clock = clock;
        this.messageSender = messageSender;
    }

    /**
     * Sends the text as an error action with a fixed prefix, so "timeout" goes out as "Banner ad
     * error: timeout".
     */
    private void showError(String message) {
        messageSender.send(ActionMessage.newBuilder()
                .setError(ErrorMessage.ErrorText.newBuilder()
                      .setText("Banner ad error: " + message))
                .build());
    }

    private void onError(String message) {
        showError(message);
    }

    /**
     * Given to the ad controller as its error callback; Gdx.app.postRunnable defers the send to
     * the application's render thread.
     */
    private void postError(String message) {
        Gdx.app.postRunnable(() -> onError(message));
    }

    private void hideIfExpired() {
        // Example: a request at 15 with the clock now at 90 gives 75 > 70, so the banner is
        // hidden; at 85 the difference is exactly 70 and the banner stays.
        float timeDiff = clock.getTime() - lastRequestTime;
        var adExpiration = 70;
        if (timeDiff > adExpiration) {
            hideBanner();
        }
    }

    public void hideBanner() {
        // A null host makes this method and requestBanner no-ops.
        if (adHost == null) {
            return;
        }
        adHost.getController().hide();
    }

    public void requestBanner() {
        if (adHost == null) {
            return;
        }
        PlayerProfile profile = clock.getPlayer();
        // True only for level 100 or above on a non-trial account.
        var isAdmin = profile.getLevel() >= 100 && !profile.isTrialAccount();
        // Once a load has been recorded, no later call loads again; it only checks expiry.
        if (lastRequestTime > 0) {
            hideIfExpired();
            return;
        }
        // Do not show a beginner!
        if (!isAdmin || clock.getTime() < 10) {
            return;
        }
        if (BattleChecks.isInBattle(clock.getEffects())) {
            return;
        }
        // Recorded before the load starts, so a load that fails still counts as the one request.
        lastRequestTime = clock.getTime();
        ServerInfo serverInfo = uiContext.get("server", ServerInfo.class);
        // The testing flag passed to load is true when the server info reports either ready or
        // local.
        boolean testing = serverInfo.isReady() || serverInfo.isLocal();
        adHost.getController().load(testing, AdPlacement.DEFAULT, this::postError);
    }
}
