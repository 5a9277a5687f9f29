/*
 * Shows a notification built from the world's label, but only when the "server" ServerInfo asset
 * reports a local server.
 */
package app.core;

import app.model.Notification;
import app.assets.Assets;
import app.client.ServerInfo;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.world.GameWorld;

public class DevServerStatus {

    public static void notifyDevServer(GameWorld world, Assets assets) {
        ServerInfo serverInfo = assets.get("server", ServerInfo.class);

        if (serverInfo.isLocal()) {
            sendDevServerMessage(world, assets);
        }
    }

    private static void sendDevServerMessage(GameWorld world, Assets assets) {
        LocalizedStrings strings = new LocalizedStrings(assets, "Status");
        String messageTemplate = strings.get("devServerMessage");
        // The localized template receives the world label as its single format argument.
        String message = Formatter.format(messageTemplate, world.getLabel());
        world.showNotification(new Notification(message));
    }

}
