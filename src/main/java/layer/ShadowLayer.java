package layer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.data.GameData;
import app.entity.ActiveMount;
import app.entity.Entity;
import app.world.GameWorld;

import game.render.CameraHolder;

/**
 * The NPCs keep a dim light about them, so that they can be found at night.
 */
public class ShadowLayer extends LightPass {

    private static final Color DIM = new Color(1, 1, 1, 0.5f);

    public ShadowLayer(GameWorld game, GameData config, CameraHolder viewport, SpriteBatch batch) {
        super(game, config, viewport, batch);
    }

    @Override
    public void render() {
        for (Entity entity : game.getEntities().values()) {
            if (entity instanceof ActiveMount) {
                lightEntity(entity, 3, DIM);
            }
        }
    }
}
