package layer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.data.GameData;
import app.entity.Burst;
import app.world.GameWorld;

import game.render.CameraHolder;

/**
 * The flare of the bursts showing on the map: each lights its cell while it lasts, fading out.
 */
public class ParticleLayer extends LightPass {

    private final Color color = new Color();

    public ParticleLayer(GameWorld game, GameData config, CameraHolder viewport, SpriteBatch batch) {
        super(game, config, viewport, batch);
    }

    @Override
    public void render() {
        for (Burst burst : game.getBursts()) {
            color.set(1, 1, 1, 1 - burst.getRatio());
            lightCell(burst.getPosition(), 3, color);
        }
    }
}
