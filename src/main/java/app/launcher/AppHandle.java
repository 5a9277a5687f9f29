package app.launcher;

import app.client.ClientApp;

/**
 * The game created for the launcher.
 */
public class AppHandle {

    private final ClientApp app;

    public AppHandle(ClientApp app) {
        this.app = app;
    }

    public ClientApp getApp() {
        return app;
    }
}
