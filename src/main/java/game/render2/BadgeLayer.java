/*
 * Draws a row of small status badges beside each entity in the world. drawBadges walks every
 * entity, finds its screen position and fade alpha, and dispatches by type: mounts get a pulsing
 * quest marker, players get combat-condition, trade, job and penalty markers, monsters get a lured
 * marker, and pets get none. Each add method appends at most one atlas region to the shared icons
 * array. That array is cleared before every entity, and drawIcons then lays the collected regions
 * out left to right.
 */
package game.render2;

import app.util.ArrayPools;
import app.util.Clock;

import app.entity.ActiveMount;
import app.entity.Entity;
import app.entity.EntityStatus;
import app.entity.Monster;
import app.entity.Pet;
import app.entity.PlayerProfile;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;

import app.data.GameData;
import app.assets.AssetCatalog;
import app.combat.CombatModel;
import app.client.BattleChecks;
import app.client.EntityPlacement;
import app.client.HudOverlay;
import app.proto.PlayerProto.PvpData.PenaltyState;
import game.render.ActionCheck;
import game.render.CameraHolder;
import game.render.Pulse;
import game.render.RenderContextBuilder;
import app.data.QuestCatalog;
import app.world.GameWorld;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class BadgeLayer extends BaseRenderer {

    private final Array<TextureRegion> icons;
    private final Clock clock;
    private final Random random;

    public BadgeLayer(RenderContextBuilder context) {
        this(context, new Clock());
    }

    /**
     * Package-private so a caller can supply the Clock that the trade timeout and the action check
     * read; the public constructor uses a fresh Clock.
     */
    BadgeLayer(RenderContextBuilder context, Clock clock) {
        super(context);
        this.clock = clock;
        this.random = new Random();
        this.icons = new Array<>();
    }

    private void addConditionIcon(Entity entity, CombatModel.CombatInfo.CombatKind kind, Array<TextureRegion> list) {
        if (!BattleChecks.hasCondition(entity.getCombatInfo(), kind)) return;
        // The flags atlas names its regions by the condition's numeric value, so the kind number
        // is turned into a string to look it up.
        TextureRegion icon = context.getSettings().sprites().getFlags().findRegion(String.valueOf(kind.getNumber()));
        list.add(icon);
    }

    private void addPunishIcon(PlayerProfile player, Array<TextureRegion> list) {
        PenaltyState state = player.getPenalty();
        AssetCatalog atlas = context.getSettings().sprites().getOthers();
        // Only PUNISHED and DOOMED have badges; any other penalty state adds nothing.
        if (state == PenaltyState.PUNISHED) {
            list.add(atlas.findRegion(HudOverlay.PUNISHED.getLowerName()));
        } else if (state == PenaltyState.DOOMED) {
            list.add(atlas.findRegion(HudOverlay.DOOMED.getLowerName()));
        }
    }

    private void addQuestIcon(ActiveMount entity, Array<TextureRegion> list) {
        GameWorld manager = context.getGame();
        QuestCatalog game = context.getSettings().definitions().getQuests();
        if (!ActionCheck.canAct(manager, entity, this.clock, this.random, context.getLightMap(), game)) return;
        AssetCatalog atlas = context.getSettings().sprites().getOthers();
        list.add(atlas.findRegion(HudOverlay.QUEST.getLowerName()));
    }

    private void addJobIcon(PlayerProfile player, Array<TextureRegion> list) {
        // A job id of -1 means no job, so no badge is added.
        if (player.getJobId() == -1) return;
        AssetCatalog atlas = context.getSettings().sprites().getOthers();
        list.add(atlas.findRegion(HudOverlay.REPUTATION_JOB.getLowerName()));
    }

    private void addTradeIcon(PlayerProfile player, Array<TextureRegion> list) {
        // A player with no recorded trade defaults to time 0, which makes the elapsed time huge
        // and hides the badge.
        long time = context.getGame().getTradeContext().getTimes().get(player.getId(), 0L);
        long diff = TimeUnit.MILLISECONDS.toSeconds(clock.now() - time);
        // toSeconds truncates, so the badge stays until 11 whole seconds have passed: 10,900 ms
        // gives 10 and still shows it, while 11,000 ms gives 11 and hides it.
        if (diff > 10) return;
        AssetCatalog atlas = context.getSettings().sprites().getOthers();
        list.add(atlas.findRegion(HudOverlay.TRADE.getLowerName()));
    }

    private void drawEntityIcons(Entity entity) {
        GameData.Sprites assets = context.getSettings().sprites();
        CameraHolder camera = context.getViewport();
        GameWorld manager = context.getGame();
        Vector2 point = ArrayPools.obtain(Vector2.class);
        EntityPlacement.fillPosition(entity, manager, assets, camera, point);

        EntityStatus state = context.getGame().getStatuses().get(entity.getId());
        // Entities without a status entry are drawn fully opaque.
        float alpha = state == null ? 1.0f : state.getAlpha();
        if (entity instanceof ActiveMount) {
            drawQuestIcons((ActiveMount) entity, point, alpha);
        } else if (entity instanceof PlayerProfile) {
            drawPlayerIcons((PlayerProfile) entity, point, alpha);
        } else if (entity instanceof Monster) {
            drawLuredIcons((Monster) entity, point, alpha);
        } else if (entity instanceof Pet) {
            drawNothing();
        }
        // The pooled vector is freed only after the type-specific drawing has finished reading it.
        Pools.free(point);
    }

    private void drawIcons(Array<TextureRegion> list, Vector2 point, float alpha) {
        if (list.isEmpty()) return;
        Batch batch = context.getBatch();
        batch.setColor(1, 1, 1, alpha);
        float scale = 1;
        // More icons shrink the horizontal stride: one or two icons keep scale 1, three or four
        // use 0.5, and five or more use 0.3.
        if (list.size > 4) {
            scale = 0.3f;
        } else if (list.size > 2) {
            scale = 0.5f;
        }
        float offset = 0;
        for (TextureRegion region : list) {
            batch.setColor(1, 1, 1, alpha);
            draw2(region, point.x + offset, point.y);
            // Only the spacing is scaled. With three regions 16 wide, the x offsets are 0, 8 and
            // 16.
            offset += region.getRegionWidth() * scale;
        }
    }

    private void drawLuredIcons(Monster entity, Vector2 point, float alpha) {
        this.icons.clear();
        addConditionIcon(entity, CombatModel.CombatInfo.CombatKind.LURED, this.icons);
        drawIcons(this.icons, point, alpha);
    }

    private void drawQuestIcons(ActiveMount monster, Vector2 point, float alpha) {
        this.icons.clear();
        addQuestIcon(monster, this.icons);
        float scale = Pulse.value(context.getGame().getTime());
        // Taking the minimum lets the pulse dim the quest marker but never raise it above the
        // entity's own fade.
        drawIcons(this.icons, point, Math.min(scale, alpha));
    }

    private void drawNothing() {}

    private void drawPlayerIcons(PlayerProfile player, Vector2 point, float alpha) {
        // The add calls run in this order, which fixes the left-to-right order of player badges.
        this.icons.clear();
        addConditionIcon(player, CombatModel.CombatInfo.CombatKind.CONQUEROR, this.icons);
        addConditionIcon(player, CombatModel.CombatInfo.CombatKind.PVP_BATTLE, this.icons);
        addConditionIcon(player, CombatModel.CombatInfo.CombatKind.GLOBAL_WAR, this.icons);
        addTradeIcon(player, this.icons);
        addJobIcon(player, this.icons);
        addPunishIcon(player, this.icons);
        drawIcons(this.icons, point, alpha);
    }

    /**
     * Entry point: one pass over every entity in the world map, in the map's iteration order.
     */
    public void drawBadges() {
        for (Entity entity : context.getGame().getEntities().values()) {
            drawEntityIcons(entity);
        }
    }
}
