/*
 * Opens the libGDX Preferences store for the logged-in account and wraps it in GameSettings. The
 * loader can be supplied through the package-private constructor; the public constructor binds it
 * to Gdx.app.
 */
package app.client;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import app.net.LoginSession;
import app.client.ServerInfo;

public class PreferencesProvider
{
    interface PreferencesLoader
    {
        Preferences load(String key);
    }

    private final PreferencesLoader loader;

    public PreferencesProvider()
    {
        this(PreferencesProvider::loadPreferences);
    }

    private String getServerSuffix(ServerInfo localServer) {
        if (localServer.isReady()) {
            // Ready is tested before local, so a server that is both gets the test suffix.
            return "-test-server";
        }

        if (localServer.isLocal()) {
            return "-dev-server";
        }

        return "";
    }

    private static Preferences loadPreferences(String key)
    {
        return Gdx.app.getPreferences(key);
    }

    public GameSettings loadSettings(LoginSession loginSession, ServerInfo localServer)
    {
        var username = loginSession.getAccount().getLoginKey();
        var serverSuffix = getServerSuffix(localServer);
        // The suffix only applies to the fallback key; a logged-in user's settings are keyed by
        // the login key alone.
        var loginKey = username != null ? username : "kakele" + serverSuffix;
        var settingsData = loader.load(loginKey);

        return new GameSettings(settingsData);
    }

    PreferencesProvider(PreferencesLoader loader)
    {
        this.loader = loader;
    }
}
