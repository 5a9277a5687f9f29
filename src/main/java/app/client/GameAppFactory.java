/*
 * Supplies the launcher with an AppHandle that wraps a new ClientApp each time create is called.
 */
package app.client;

import app.launcher.AppFactory;
import app.launcher.AppHandle;

public class GameAppFactory implements AppFactory {
    @Override
    public AppHandle create() {
        return new AppHandle(new ClientApp());
    }
}
