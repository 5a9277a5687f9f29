package app.config;

import adhost.AdHost;

import advertising.AdManager;

import app.analytics.Analytics;
import app.billing.PaymentFlow;
import app.client.ImageShareHandler;
import app.platform.ApiClient;
import app.platform.PromptService;
import app.util.Platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationBase;

import launcher.LauncherConfigBuilder;

import notifications.BoostSettings;

/**
 * The platform services that the launcher hands over, as the screens read them, and the
 * information about the device the game runs on.
 */
public class AppConfig {

    private final LauncherConfigBuilder services;
    private final ApiClient apiClient;
    private final Platform platform = new Platform();

    /**
     * Made once the libGDX application runs, since the device information is read through it.
     */
    public AppConfig(LauncherConfigBuilder services) {
        this.services = services;
        apiClient = new ApiClient(((AndroidApplicationBase) Gdx.app).getContext());
    }

    /**
     * The payment store.
     */
    public AdManager getAdManager() {
        return services.getAdManager();
    }

    public AdHost getAdNetwork() {
        return services.getAdHost();
    }

    public Analytics getAnalytics() {
        return services.getAnalytics();
    }

    public BoostSettings getBoostSettings() {
        return services.getNotifications();
    }

    public ImageShareHandler getSharing() {
        return services.getImageShare();
    }

    /**
     * The device and platform information, which also fills in e-mail fields.
     */
    public ApiClient getApiClient() {
        return apiClient;
    }

    /**
     * What the game asks of the device: links and the clipboard.
     */
    public Platform getPlatform() {
        return platform;
    }

    /**
     * The store's review prompt.
     */
    public PromptService getReviewService() {
        return services.getAuth();
    }

    /**
     * The billing service that pays through other store apps on the device. A store build sells
     * through its store alone and has none.
     */
    public PaymentFlow getPaymentFlow() {
        return null;
    }
}
