/*
 * Collects a launcher's services in twelve fields before the game starts. Each with-method stores
 * its argument and returns the same builder, so the calls chain, and each getter hands back what
 * was stored. A service never set stays null, and setting one twice keeps only the last value. The
 * builder only holds references: it creates, starts or checks none of the services.
 */
package launcher;

import adhost.AdHost;

import advertising.AdManager;

import app.analytics.Analytics;
import app.client.CrashReporter;
import app.client.ImageShareHandler;
import app.client.ServerInfo;
import app.launcher.AppFactory;
import app.platform.PromptService;

import errors.ErrorHandler;

import notifications.BoostSettings;

import platform.PushService;

import setup.Initializer;

/**
 * The services that a launcher hands to the game, collected before the game starts.
 */
public class LauncherConfigBuilder {

    private AdManager adManager;
    private PromptService auth;
    private AdHost adHost;
    /**
     * Its init may throw any Exception; the builder never calls it, so running it is left to
     * whoever reads the builder.
     */
    private Initializer initializer;
    private ServerInfo server;
    private ErrorHandler errorHandler;
    private Analytics analytics;
    private PushService push;
    private ImageShareHandler imageShare;
    /**
     * Held as BoostSettings, through which a character subscribes to and unsubscribes from push
     * topics by the character's name.
     */
    private BoostSettings notifications;
    private AppFactory gameFactory;
    private CrashReporter crashReporter;

    /**
     * Returning this lets a launcher write new
     * LauncherConfigBuilder().withAdManager(ads).withAuth(prompts) and so on in one expression;
     * the order of the calls does not matter.
     */
    public LauncherConfigBuilder withAdManager(AdManager adManager) {
        this.adManager = adManager;
        return this;
    }

    public LauncherConfigBuilder withAuth(PromptService auth) {
        this.auth = auth;
        return this;
    }

    public LauncherConfigBuilder withAdHost(AdHost adHost) {
        this.adHost = adHost;
        return this;
    }

    public LauncherConfigBuilder withInitializer(Initializer initializer) {
        this.initializer = initializer;
        return this;
    }

    public LauncherConfigBuilder withServer(ServerInfo server) {
        this.server = server;
        return this;
    }

    public LauncherConfigBuilder withErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
        return this;
    }

    public LauncherConfigBuilder withAnalytics(Analytics analytics) {
        this.analytics = analytics;
        return this;
    }

    public LauncherConfigBuilder withPush(PushService push) {
        this.push = push;
        return this;
    }

    public LauncherConfigBuilder withImageShare(ImageShareHandler imageShare) {
        this.imageShare = imageShare;
        return this;
    }

    public LauncherConfigBuilder withNotifications(BoostSettings notifications) {
        this.notifications = notifications;
        return this;
    }

    /**
     * The factory is stored like the other services.
     */
    public LauncherConfigBuilder withGameFactory(AppFactory gameFactory) {
        this.gameFactory = gameFactory;
        return this;
    }

    public LauncherConfigBuilder withCrashReporter(CrashReporter crashReporter) {
        this.crashReporter = crashReporter;
        return this;
    }

    /**
     * Null when withAdManager was never called; each getter below behaves the same for its own
     * service.
     */
    public AdManager getAdManager() {
        return adManager;
    }

    public PromptService getAuth() {
        return auth;
    }

    public AdHost getAdHost() {
        return adHost;
    }

    public Initializer getInitializer() {
        return initializer;
    }

    public ServerInfo getServer() {
        return server;
    }

    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public PushService getPush() {
        return push;
    }

    public ImageShareHandler getImageShare() {
        return imageShare;
    }

    public BoostSettings getNotifications() {
        return notifications;
    }

    public AppFactory getGameFactory() {
        return gameFactory;
    }

    /**
     * Null unless withCrashReporter was called.
     */
    public CrashReporter getCrashReporter() {
        return crashReporter;
    }
}
