/*
 * While the weather's animation is set and its progress is below 1, draws a white light centred on
 * the player that fades from opaque toward clear as progress grows.
 */
package layer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.data.GameData;
import app.entity.AbilityState;
import app.proto.AnimBindings.Anim;
import app.world.GameWorld;

import game.render.CameraHolder;

/**
 * A flash over the whole view when the weather changes, fading as the new weather sets in.
 */
public class WeatherLayer extends LightPass {

    /**
     * Reused every frame, so no Color is created per call.
     */
    private final Color color = new Color();

    public WeatherLayer(GameWorld game, GameData config, CameraHolder viewport, SpriteBatch batch) {
        super(game, config, viewport, batch);
    }

    @Override
    public void render() {
        AbilityState weather = game.getAbilityState();
        // Without an animation, or once the change is complete, nothing is drawn.
        if (weather.getAnim() == Anim.NONE || weather.getProgress() == 1) {
            return;
        }
        // For example, progress 0.25 gives alpha 0.75.
        color.set(1, 1, 1, 1 - weather.getProgress());
        // Twice the larger view size, e.g. a 20 by 12 tile view gets a 40-tile square light.
        lightEntity(game.getPlayer(), Math.max(viewport.getTilesWide(), viewport.getTilesHigh()) * 2, color);
    }
}
