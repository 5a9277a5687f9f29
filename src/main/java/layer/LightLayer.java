package layer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.client.TileCache;
import app.data.GameData;
import app.world.GameWorld;

import game.render.CameraHolder;

/**
 * The light the player carries: it reaches five tiles around the player.
 */
public class LightLayer extends LightPass {

    public LightLayer(GameWorld game, GameData config, CameraHolder viewport, SpriteBatch batch, TileCache lighting) {
        super(game, config, viewport, batch);
    }

    @Override
    public void render() {
        lightEntity(game.getPlayer(), 11, Color.WHITE);
    }
}
