/*
 * Gives a button a temporary glow and shows a click hint on its actor; a libGDX Timer task sets
 * the effect to UNKNOWN five seconds later.
 */
package app.ui;

import app.client.GameSettings;
import app.ui3.ZoomContainer;
import com.badlogic.gdx.utils.Timer;
import game.hero.ButtonIds.EffectKind.ButtonAction;
import app.assets.Assets;

public class GlowEffect{
    private static final ButtonAction DEFAULT_GLOW = ButtonAction.GLOW;

    public static void applyGlow(final ZoomContainer<?> button, Assets assets, GameSettings settings) {
        // A button that already glows is skipped, so no second reset timer or hint is scheduled.
        if (button.getEffect() == DEFAULT_GLOW) return;
        button.setEffect(DEFAULT_GLOW);
        float interval = 5;
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                button.setEffect(ButtonAction.UNKNOWN);
            }
        }, interval);

        GestureHints.showClickHint(button.getActor(), assets, settings);
    }
}
