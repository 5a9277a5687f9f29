/*
 * Draws health bars under each visible entity, and for players shield and mana bars as well. draw
 * visits every entity except the local player, then the local player last, so its bars are drawn
 * after everyone else's. drawEntityBars finds position and fade, skips entities hidden in focus
 * mode, and picks a per-type routine. Each routine fills the shared bounds with the sprite size to
 * set the bar width, then goes through drawBarWithColors, which applies the focus fade and hands
 * off to Bars.draw.
 */
package game.render2;

import app.util.ArrayPools;

import app.entity.Entity;
import app.entity.EntityStatus;
import app.entity.Monster;
import app.entity.Pet;
import app.entity.PlayerProfile;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pools;

import app.data.GameData;
import app.combat.CombatModel;
import game.geom.Size;
import game.render.BarColors;
import app.client.StatCalculator;
import app.client.BattleChecks;
import app.client.EntityPlacement;
import app.client.GameConstants;
import game.render.Bars;
import game.render.CameraHolder;
import game.render.EffectMath;
import game.render.RenderContextBuilder;
import game.render.TargetCheck;
import app.world.GameWorld;

public class BarLayer extends BaseRenderer {

    /**
     * Scratch fields reused for every bar; they hold only the current entity's values and are
     * overwritten on each call.
     */
    private final Size bounds;
    private final Vector2 offset;

    public BarLayer(RenderContextBuilder context) {
        super(context);
        this.bounds = new Size();
        this.offset = new Vector2();
    }

    private void drawEntityBars(Entity entity) {
        GameWorld manager = context.getGame();
        if (manager.isFocusMode() && EffectMath.isHidden(manager, entity)) return;
        GameData.Sprites assets = context.getSettings().sprites();
        CameraHolder camera = context.getViewport();
        Vector2 point = ArrayPools.obtain(Vector2.class);
        EntityPlacement.fillPosition(entity, manager, assets, camera, point);
        EntityStatus state = context.getGame().getStatuses().get(entity.getId());
        float alpha = state == null ? 1.0f : state.getAlpha();
        if (entity instanceof PlayerProfile) {
            drawPlayerBars((PlayerProfile) entity, point, alpha);
        } else if (entity instanceof Monster) {
            drawMonsterBar((Monster) entity, point, alpha);
        } else if (entity instanceof Pet) {
            drawSummonBar((Pet) entity, point, alpha);
        }
        Pools.free(point);
    }

    private void drawBar(Entity entity, Vector2 base, float offset, float width, float percent, Color color, float alpha) {
        drawBarWithColors(entity, base, offset, width, percent, color, Color.BLACK, alpha);
    }

    private void drawBarWithColors(Entity entity, Vector2 base, float offset, float width, float percent, Color color, Color background, float alpha) {
        GameWorld manager = context.getGame();
        // In focus mode the entity's fade factor further scales its alpha.
        float a = manager.isFocusMode() ? alpha * EffectMath.fadeFactor(manager, entity) : alpha;
        this.offset.set(base);
        // Every bar sits 6 units below the requested offset from the entity position.
        this.offset.add(0, offset - 6);
        Bars.draw(this, this.offset, width, percent, color, background, a);
    }

    private void drawMonsterBar(Monster monster, Vector2 base, float alpha) {
        EntityPlacement.fillSize(monster, context.getSettings().sprites(), this.bounds);
        // The ratio is current over maximum health, and BarColors picks the fill color from it.
        float ratio = (float) monster.getHealth() / monster.getMaxHealth();
        Color color = BarColors.forRatio(ratio);
        drawBar(monster, base, 0, this.bounds.getWidth(), ratio, color, alpha);
    }

    private void drawSummonBar(Pet pet, Vector2 base, float alpha) {
        // Pets get a bar only when they can be targeted.
        if (!TargetCheck.isTargetable(pet, context.getGame())) return;
        EntityPlacement.fillSize(pet, context.getSettings().sprites(), this.bounds);
        float ratio = (float) pet.getHealth() / pet.getMaxHealth();
        Color color = BarColors.forRatio(ratio);
        drawBar(pet, base, 0, this.bounds.getWidth(), ratio, color, alpha);
    }

    private void drawPlayerBars(PlayerProfile player, Vector2 base, float alpha) {
        GameWorld manager = context.getGame();
        EntityPlacement.fillSize(player, context.getSettings().sprites(), this.bounds);
        float width = this.bounds.getWidth();
        float height = Bars.lineHeight(this.context);
        boolean self = manager.getPlayerId() == player.getId();
        // Bars stack downward by one line height each. The local player starts one line up to make
        // room for the mana bar. With a shield, the shield bar is at +h, mana at 0 and health at
        // -h; another player without a shield has only health, at 0.
        float offset = self ? height : 0;
        if (player.getShieldLevel() > 0) {
            // Shield level is read on a scale of ten and shown as the remaining fraction, so level
            // 3 draws a bar 70% full.
            drawBar(player, base, offset, width, 1.0f - player.getShieldLevel() / 10.0f, GameConstants.yellow, alpha);
            offset -= height;
        }
        if (self) {
            int maxMp = StatCalculator.maxMana(player.getLevel(), player.getVocation());
            // The mana bar's fill is the value from getGravity over the maximum mana for the
            // player's level and vocation. It is azure while a MANA_SHIELD condition is active and
            // blue otherwise.
            drawBar(player, base, offset, width, (float) manager.getGravity() / maxMp, BattleChecks.hasCondition(player.getCombatInfo(), CombatModel.CombatInfo.CombatKind.MANA_SHIELD) ? GameConstants.azure : GameConstants.blue, alpha);
            offset -= height;
        }
        // Player health uses the maximum computed from level and vocation rather than a value
        // stored on the entity.
        int maxHp = StatCalculator.maxHealth(player.getLevel(), player.getVocation());
        float ratio = (float) player.getHealth() / maxHp;
        Color hpColor = BarColors.forRatio(ratio);
        boolean inParty = manager.getParty().getMemberIds().contains(player.getId());
        // Party members are marked by a yellow bar background instead of black.
        Color background = inParty ? GameConstants.yellow : Color.BLACK;
        drawBarWithColors(player, base, offset, width, ratio, hpColor, background, alpha);
    }

    public void draw() {
        PlayerProfile player = context.getGame().getPlayer();
        for (Entity entity : context.getGame().getEntities().values()) {
            if (entity != player) drawEntityBars(entity);
        }
        drawEntityBars(player);
    }
}
