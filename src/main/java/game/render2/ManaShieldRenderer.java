/*
 * Draws animated mana shield overlays in two passes. First, every PlayerProfile in the world's
 * sorted id order whose combat info has the MANA_SHIELD condition gets the 50 percent overlay.
 * Then the local player gets an overlay chosen from the MANA_SHIELD value in the world's effects.
 * Each overlay is sized from its current frame, placed over its entity and faded by the entity's
 * status alpha.
 */
package game.render2;

import app.entity.Entity;
import app.entity.EntityStatus;
import app.entity.PlayerProfile;
import app.combat.CombatModel;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.LongArray;

import app.client.BattleChecks;
import app.client.EntityPlacement;
import app.client.HudOverlay;
import app.world.GameWorld;
import game.geom.Size;
import game.render.CameraHolder;
import game.render.RenderContextBuilder;

public class ManaShieldRenderer extends BaseRenderer {

    private final Size size = new Size();
    private final Vector2 position = new Vector2();

    public ManaShieldRenderer(RenderContextBuilder builder) {
        super(builder);
    }

    private TextureRegion getFrame(HudOverlay shieldType) {
        GameWorld world = context.getGame();
        Array<TextureRegion> regions = new Array<>(context.getSettings().sprites().getOthers().lookup(shieldType.getLowerName()));
        // Advances one frame every 0.25 time units and wraps by the frame count. For example, time
        // 1.3 with 3 frames gives (int) 5.2 = 5, and 5 % 3 = 2. The atlas must hold at least one
        // region for the overlay name.
        return regions.get((int) (world.getTime() / 0.25F) % regions.size);
    }

    private void renderShield(PlayerProfile actor, HudOverlay shieldType) {
        GameWorld world = context.getGame();
        TextureRegion frame = getFrame(shieldType);
        size.setWidth(frame.getRegionWidth());
        size.setHeight(frame.getRegionHeight());
        CameraHolder holder = context.getViewport();
        EntityPlacement.placeEntity(actor, size, world, holder, position);
        EntityStatus actorStatus = (EntityStatus) world.getStatuses().get(actor.getId());
        float alpha = actorStatus == null ? 1.0F : actorStatus.getAlpha();
        context.getBatch().setColor(1.0F, 1.0F, 1.0F, alpha);
        draw2(frame, position.x, position.y);
    }

    private void renderAllShields() {
        GameWorld world = context.getGame();
        LongArray entityIds = world.getSortedIds();
        for (int i = 0; i < entityIds.size; i++) {
            long id = entityIds.get(i);
            // An id with no entity yields null, which fails the instanceof test below and is
            // skipped.
            Entity actor = (Entity) world.getEntities().get(id);
            if (!(actor instanceof PlayerProfile)) {
                continue;
            }
            // Only PlayerProfile entities are cast and drawn; any other Entity type is skipped.
            renderEntityShield((PlayerProfile) actor);
        }
    }

    private void renderEntityShield(PlayerProfile entity) {
        boolean isEnabled = BattleChecks.hasCondition(entity.getCombatInfo(), CombatModel.CombatInfo.CombatKind.MANA_SHIELD);
        if (!isEnabled) {
            return;
        }
        renderShield(entity, HudOverlay.MANA_SHIELD_50_PERCENT);
    }

    private void renderPlayerShield() {
        GameWorld world = context.getGame();
        int shieldAmount = BattleChecks.getValue(world.getEffects(), CombatModel.CombatInfo.CombatKind.MANA_SHIELD);
        // A value of 0 means no shield. 50 selects the half overlay, and any other non-zero value
        // selects the full one.
        if (shieldAmount == 0) {
            return;
        }
        HudOverlay manaShield;
        if (shieldAmount == 50) {
            manaShield = HudOverlay.MANA_SHIELD_50_PERCENT;
        } else {
            manaShield = HudOverlay.MANA_SHIELD_100_PERCENT;
        }
        renderShield(world.getPlayer(), manaShield);
    }

    public void render() {
        // Other players' shields are drawn first, so the local player's overlay lands on top where
        // they overlap.
        renderAllShields();
        renderPlayerShield();
    }
}
