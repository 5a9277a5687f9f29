package app.context;

import app.util.Platform;

import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * The particle effects drawn over the screen's stages; the player can switch them off.
 */
public class ParticleLayer {
    private final Stage background;
    private final Stage ui;
    private final Platform platform;
    private boolean enabled = true;

    public ParticleLayer(Stage background, Stage ui, Platform platform) {
        this.background = background;
        this.ui = ui;
        this.platform = platform;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
