package app.config;

import adhost.AdHost;

import advertising.AdManager;

import app.analytics.Analytics;
import app.client.ImageShareHandler;
import app.platform.ApiClient;

import launcher.LauncherConfigBuilder;

import notifications.BoostSettings;

import review.ReviewService;

/**
 * The platform services that the launcher hands over, as the screens read them. The device
 * information and the store review flow are set apart, by the platform that has them; without a
 * review flow getReviewService answers null.
 */
public class AppConfig {

    private final LauncherConfigBuilder services;
    private ApiClient apiClient;
    private ReviewService reviewService;

    public AppConfig(LauncherConfigBuilder services) {
        this.services = services;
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

    public void setApiClient(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public ReviewService getReviewService() {
        return reviewService;
    }

    public void setReviewService(ReviewService reviewService) {
        this.reviewService = reviewService;
    }
}
