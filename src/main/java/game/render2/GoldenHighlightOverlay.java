/*
 * Walks every world entity and draws a yellow glow around monsters and player profiles that have
 * the GOLDEN combat condition; other entity types are ignored. The glow sprite is stretched n
 * pixels past the entity's bounds on every side, with alpha from EntityVisibility. Normally n
 * alternates between 2 and 3 every 0.25 of game time. The local player uses a pulse-driven n while
 * the player state is pulsing.
 */
package game.render2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.LongMap;

import app.client.BattleChecks;
import app.client.EntityPlacement;
import app.client.HudOverlay;
import app.world.GameWorld;
import app.data.GameData;
import app.entity.Entity;
import app.entity.Monster;
import app.entity.PlayerProfile;
import app.combat.CombatModel;
import game.geom.Size;
import game.render.CameraHolder;
import game.render.EntityVisibility;
import game.render.Pulse;
import game.render.RenderContextBuilder;

public class GoldenHighlightOverlay
        extends BaseRenderer {
    private final Size bounds = new Size();
    private final Vector2 position = new Vector2();

    public GoldenHighlightOverlay(RenderContextBuilder renderContextBuilder) {
        super(renderContextBuilder);
    }

    private void drawHighlighted(Entity entity) {
        if (entity instanceof Monster) {
            this.drawGoldenItem((Monster)entity);
        } else if (entity instanceof PlayerProfile) {
            this.drawGoldenPlayer((PlayerProfile)entity);
        }
    }

    private void drawGlow(Entity entity) {
        GameWorld gameWorld = context.getGame();
        int n = 2;
        // Example: time 0.6 gives 2 % 2 = 0, so n = 2; time 0.3 gives 1, so n = 3.
        n = (int)(gameWorld.getTime() / 0.25f) % 2 + n;
        this.drawGlowAt(entity, n);
    }

    private void drawGlowAt(Entity entity, int n) {
        GameWorld gameWorld = context.getGame();
        GameData.Sprites assets = context.getSettings().sprites();
        CameraHolder cameraHolder = context.getViewport();
        Color color = Color.YELLOW;
        // Alpha comes from the entity's visibility, with 1 as the base value.
        float f = EntityVisibility.alphaFor(entity, 1.0f, gameWorld);
        context.getBatch().setColor(color.r, color.g, color.b, f);
        EntityPlacement.fillSize(entity, assets, this.bounds);
        EntityPlacement.fillPosition(entity, gameWorld, assets, cameraHolder, this.position);
        TextureRegion textureRegion = assets.getOthers().findRegion(HudOverlay.GLOW.getLowerName());
        // Moving the origin back by n and growing each size by 2n extends the glow n pixels on
        // every side. For example, n = 3 turns 32x32 bounds into 38x38 starting at x-3, y-3.
        float f2 = this.position.x - (float)n;
        float f3 = this.position.y - (float)n;
        float f4 = this.bounds.getWidth() + (float)(n * 2);
        float f5 = this.bounds.getHeight() + (float)(n * 2);
        this.drawSized(textureRegion, f2, f3, f4, f5);
    }

    private void drawGoldenItem(Monster monster) {
        if (!BattleChecks.hasCondition(monster.getCombatInfo(), CombatModel.CombatInfo.CombatKind.GOLDEN)) {
            return;
        }
        this.drawGlow(monster);
    }

    private void drawGoldenPlayer(PlayerProfile playerProfile) {
        if (!BattleChecks.hasCondition(playerProfile.getCombatInfo(), CombatModel.CombatInfo.CombatKind.GOLDEN)) {
            return;
        }
        GameWorld gameWorld = context.getGame();
        // The pulse applies only to the local player; other golden players get the normal
        // alternating glow.
        if (playerProfile == gameWorld.getPlayer() && gameWorld.getPlayerState().isPulsing()) {
            this.drawGoldenPlayerPulse(playerProfile);
        } else {
            this.drawGlow(playerProfile);
        }
    }

    private void drawGoldenPlayerPulse(PlayerProfile playerProfile) {
        GameWorld gameWorld = context.getGame();
        float f = Pulse.value(gameWorld.getTime());
        // f*32/4 is f*8, truncated. A pulse value of 0.5 gives 4, so n = 6.
        int n = (int)(f * 32.0f / 4.0f);
        n = 2 + n;
        this.drawGlowAt(playerProfile, n);
    }

    public void drawGoldenHighlights() {
        GameWorld gameWorld = context.getGame();
        LongMap<Entity> longMap = gameWorld.getEntities();
        for (Object object : longMap.values()) {
            this.drawHighlighted((Entity)object);
        }
    }
}
