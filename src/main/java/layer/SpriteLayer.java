/*
 * Lights each player entity whose appearance has a light colour with a white light seven tiles
 * wide centred on it; entities that are not players, and players without a light colour, get no
 * light from this pass.
 */
package layer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.data.GameData;
import app.entity.Entity;
import app.entity.PlayerProfile;
import app.world.GameWorld;

import game.render.CameraHolder;

/**
 * The light colours players have bought: each such player lights three tiles around itself.
 */
public class SpriteLayer extends LightPass {

    public SpriteLayer(GameWorld game, GameData config, CameraHolder viewport, SpriteBatch batch) {
        super(game, config, viewport, batch);
    }

    @Override
    public void render() {
        for (Entity entity : game.getEntities().values()) {
            if (entity instanceof PlayerProfile player && player.getAppearance().hasLightColor()) {
                // Seven tiles is 224 pixels square; the light is white whatever colour the player
                // chose.
                lightEntity(player, 7, Color.WHITE);
            }
        }
    }
}
