package layer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.data.GameData;
import app.entity.Entity;
import app.entity.Pet;
import app.world.GameWorld;

import game.render.CameraHolder;

/**
 * The player's own pets carry a small light, so the player can tell them apart at night.
 */
public class UiLayer extends LightPass {

    public UiLayer(GameWorld game, GameData config, CameraHolder viewport, SpriteBatch batch) {
        super(game, config, viewport, batch);
    }

    @Override
    public void render() {
        long playerId = game.getPlayer().getId();
        for (Entity entity : game.getEntities().values()) {
            if (entity instanceof Pet pet && pet.getOwnerId() == playerId) {
                lightEntity(pet, 3, Color.WHITE);
            }
        }
    }
}
