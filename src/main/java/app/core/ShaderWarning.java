/*
 * Shows a notification once when the world renderer reports a shader failure. checkShaderFailure
 * can be called repeatedly. It waits until world time reaches 45 and no other notification is
 * showing, then shows the localized message and clears the renderer's failure flag.
 */
package app.core;

import app.world.GameWorld;
import app.world.WorldRenderer;

import app.util.LocalizedStrings;

import app.model.Notification;

public class ShaderWarning {

    private final WorldRenderer probe;
    private final GameWorld world;
    private final LocalizedStrings strings;
    /**
     * Once this is true, every later call returns at once, so later failures are neither reported
     * nor cleared.
     */
    private boolean shown;

    public ShaderWarning(final WorldRenderer probe, final GameWorld player,
            final LocalizedStrings strings) {
        this.probe = probe;
        this.world = player;
        this.strings = strings;
    }

    public void checkShaderFailure() {
        if (shown) {
            return;
        }

        final float graphics = world.getTime();
        // For the first 45 seconds nothing happens and the probe keeps its failure, so it can still be
        // reported later.
        if (graphics < 45f) {
            return;
        }

        // While another notification is showing it is not replaced, and the failure stays set for
        // the next call.
        if (world.getNotification() != null) {
            return;
        }

        if (probe.hasFailed()) {
            shown = true;
            world.showNotification(new Notification(strings.get("failedShaderEffects")));
            probe.clearFailure();
        }
    }

}
