/*
 * Base class for account screens that talk to the server. It takes the session, settings and
 * connection from the screen context and builds a StateTracker over that connection. Each render
 * call reapplies preferences, reports any remote-host resolver error and polls the tracker. A
 * polled exception opens an error dialog that leads to EntranceScreen.
 */
package app.screens;

import app.assets.Assets;
import app.client.GameSettings;
import app.client.PreferenceApplier;
import app.stages.StageConfig;
import app.core.StateTracker;
import app.net.ApiClient;
import app.net.ServerConnector;
import app.proto.ErrorMessage;
import app.proto.ClientMessage;
import app.session.AccountSession;

public abstract class BaseAccountScreen extends DialogScreenPanel {
    private final GameSettings preferences;
    private final AccountSession services;
    /**
     * Subclasses register response watchers on this tracker, and render() polls it once per frame.
     */
    protected final StateTracker errorTracker;
    private final ServerConnector connection;

    BaseAccountScreen(Assets assets, StageConfig screenContext,
                      ScreenContext context) {
        super(assets, screenContext, context);
        preferences = context.getRenderer();
        services = context.getStore().get();
        connection = context.getInput();
        errorTracker = new StateTracker(connection.getConnection());
    }

    private void reportRemoteHostError() {
        // Runs on every render call. Nothing is sent while getHostError returns null; otherwise
        // the error text goes out behind a fixed prefix.
        String hostError = connection.getState().getHostError();
        if (hostError == null) {
            return;
        }
        String info = "Remote hosts resolver error. " + hostError;
        ((ApiClient) connection.getConnection()).send(ClientMessage.newBuilder()
                .setRemoteHostError(ErrorMessage.ErrorText.newBuilder()
                        .setText(info))
                .build());
    }

    @Override
    public void render() {
        super.render();
        PreferenceApplier.apply(services, preferences);
        reportRemoteHostError();
        Exception error = errorTracker.poll();
        if (error != null) {
            ConnectionStatusDialogs.showErrorDialog(this, EntranceScreen.class, assets, error);
        }
    }
}
