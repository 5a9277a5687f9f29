package layer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.data.GameData;
import app.entity.Hazard;
import app.world.GameWorld;

import game.render.CameraHolder;

/**
 * The hints shown on the map stay readable at night: each lights its cell.
 */
public class OverlayLayer extends LightPass {

    public OverlayLayer(GameWorld game, GameData config, CameraHolder viewport, SpriteBatch batch) {
        super(game, config, viewport, batch);
    }

    @Override
    public void render() {
        for (Hazard hazard : game.getHazards().values()) {
            if (hazard.getCell() != null) {
                lightCell(hazard.getCell(), 2, Color.WHITE);
            }
        }
    }
}
