/*
 * Gives every entity whose combat info has the GOLDEN condition a gold light, three tiles wide and
 * centred on it, in the light buffer; any other entity gets no light from this pass.
 */
package layer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.client.BattleChecks;
import app.combat.CombatModel.CombatInfo.CombatKind;
import app.data.GameData;
import app.entity.Entity;
import app.world.GameWorld;

import game.render.CameraHolder;

/**
 * The golden glow: every golden creature lights the tiles around it in gold.
 */
public class BloomLayer extends LightPass {

    public BloomLayer(GameWorld game, GameData config, CameraHolder viewport, SpriteBatch batch) {
        super(game, config, viewport, batch);
    }

    @Override
    public void render() {
        // Walks every known entity, wherever it stands.
        for (Entity entity : game.getEntities().values()) {
            if (BattleChecks.hasCondition(entity.getCombatInfo(), CombatKind.GOLDEN)) {
                // Three tiles at 32 pixels each makes a 96 by 96 pixel light.
                lightEntity(entity, 3, Color.GOLD);
            }
        }
    }
}
