/*
 * Draws a row of 8×8 status icons beside players and monsters, plus a world marker to the left of
 * players. draw skips everything in focus mode. Each draw method passes an x slot to drawIconAt,
 * which finds position, size and fade, picks an animation frame with pickFrame and draws it beside
 * the sprite. Methods that return true report that they drew, so the caller advances the row by 8.
 */
package game.render2;

import app.entity.Entity;
import app.entity.EntityStatus;
import app.entity.Monster;
import app.entity.PlayerProfile;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import app.data.GameData;
import app.proto.PlayerProto.MonsterTags;
import game.geom.Size;
import app.client.EnergyLabelFactory;
import app.client.EntityPlacement;
import app.client.HudOverlay;
import app.proto.ItemProto.ItemDefinition.ItemMode;
import app.proto.PlayerProto.PlayerTag;
import app.proto.PlayerProto.Ranking.RankingCategory;
import game.render.ColorResolver;
import game.render.RenderContextBuilder;
import app.state.PartyState;
import app.world.GameWorld;

public class StatusIconLayer extends BaseRenderer {

    private final Size bounds;
    private final Vector2 offset;
    /**
     * Gives each world name the tint used for its world marker.
     */
    private final ColorResolver colorizer;

    public StatusIconLayer(RenderContextBuilder context) {
        super(context);
        this.bounds = new Size();
        this.offset = new Vector2();
        this.colorizer = new ColorResolver();
    }

    private void drawIconAt(Entity entity, float x, Color color, HudOverlay type, boolean right) {
        // Copies the atlas frame list for the overlay on each call; the number of frames sets the
        // animation length.
        Array<TextureRegion> frames = new Array<>(context.getSettings().sprites().getOthers().lookup(type.getLowerName()));
        EntityStatus state = context.getGame().getStatuses().get(entity.getId());
        float alpha = state == null ? 1.0f : state.getAlpha();

        GameData.Sprites assets = context.getSettings().sprites();
        GameWorld manager = context.getGame();
        EntityPlacement.fillPosition(entity, manager, assets, context.getViewport(), offset);
        EntityPlacement.fillSize(entity, context.getSettings().sprites(), bounds);

        context.getBatch().setColor(color.r, color.g, color.b, alpha);
        int index = pickFrame(entity, frames.size, manager.getTime());
        // Right-hand icons start one unit past the sprite's right edge; left-hand icons are placed
        // from the sprite's left edge by the given x.
        float w = right ? bounds.getWidth() + 1 : 0;
        // Icons are drawn at a fixed 8 by 8 size, 8 units down in y from the entity position.
        drawSized(frames.get(index), offset.x + w + x, offset.y - 8, 8, 8);
    }

    private void drawIcon(Entity entity, float x, HudOverlay type) {
        drawIconAt(entity, x, Color.WHITE, type, true);
    }

    private boolean drawRoleIcon(Entity entity, ItemMode role, float x) {
        if (role == ItemMode.NONE) return false;
        drawIcon(entity, x, EnergyLabelFactory.energyOf(role));
        return true;
    }

    private boolean drawPlayerStatus(PlayerProfile player, float x) {
        HudOverlay icon = playerStatusIcon(player.getTagKind());
        if (icon == null) return false;
        drawIcon(player, x, icon);
        return true;
    }

    private void drawMonsterIcons(Monster monster) {
        // Monsters show their variant icon first, which pushes the role icon 8 to the right.
        HudOverlay icon = monsterStatusIcon(monster.getVariant());
        float x = 0;
        if (icon != null) {
            drawIcon(monster, x, icon);
            x += 8;
        }
        drawRoleIcon(monster, monster.getItemMode(), x);
    }

    private boolean drawPartyIcon(PlayerProfile player, float x) {
        PartyState party = context.getGame().getParty();
        boolean mine = player == context.getGame().getPlayer();
        // The local player shows the party icon whenever the party has members; other players show
        // it only when their id is listed.
        boolean match = mine ? !party.getMemberIds().isEmpty() :
                party.getMemberIds().contains(player.getId());
        if (!match) return false;
        drawIcon(player, x, HudOverlay.PARTY);
        return true;
    }

    private void drawPlayerIcons(PlayerProfile player) {
        float x = 0;
        // Each icon that drew moves the next one 8 to the right. The ranking icon ends the row,
        // and the world icon is placed separately.
        if (drawPremiumBadge(player)) x += 8;
        if (drawRoleIcon(player, player.getItemMode(), x)) x += 8;
        if (drawPartyIcon(player, x)) x += 8;
        if (drawPlayerStatus(player, x)) x += 8;
        drawRankingIcon(player, x);
        drawWorldIcon(player);
    }

    private boolean drawPremiumBadge(PlayerProfile player) {
        if (!player.isPremium()) return false;
        // The premium badge always takes slot 0. A tier other than these three draws nothing but
        // still returns true, so the slot stays reserved.
        switch (player.getPremiumTier()) {
            case DEFAULT:
                drawIcon(player, 0, HudOverlay.DEFAULT_PREMIUM);
                break;
            case BRONZE:
                drawIcon(player, 0, HudOverlay.BRONZE_PREMIUM);
                break;
            case GOLD:
                drawIcon(player, 0, HudOverlay.GOLD_PREMIUM);
                break;
        }
        return true;
    }

    private void drawRankingIcon(PlayerProfile player, float x) {
        if (player.getRankings().isEmpty()) return;
        // Only the first ranking entry is shown; unlisted categories map to the experience icon.
        RankingCategory category = player.getRankings().get(0).getCategory();
        HudOverlay icon = rankingIcon(category);
        drawIcon(player, x, icon);
    }

    private void drawWorldIcon(PlayerProfile player) {
        String world = player.getWorldName();
        if (world.isEmpty()) return;
        boolean same = context.getGame().getPlayer().getWorldName().equals(world);
        HudOverlay icon = same ? HudOverlay.WORLD : HudOverlay.WORLD_ENEMY;
        // The world marker goes 9 units left of the sprite, tinted by world name. It uses the
        // enemy icon when the world differs from the local player's.
        drawIconAt(player, -9, colorizer.colorFor(world), icon, false);
    }

    // Each entity animates only during its own slot of a 20-slot cycle.
    private int pickFrame(Entity entity, int size, float time) {
        // Example: id 25 with 4 frames gives slot 5 and a slot length of 0.4 s. In each 8 s cycle
        // the entity animates during [2.0, 2.4) at 10 frames per second and shows frame 0 the rest
        // of the time.
        int offset = ((int) entity.getId()) % 20;
        float tick = time / (size * 0.1f);
        int cycle = ((int) tick) % 20;
        return cycle == offset ? ((int) (time / 0.1f)) % size : 0;
    }

    private HudOverlay rankingIcon(RankingCategory category) {
        switch (category) {
            case PET_POINTS:
                return HudOverlay.RANKING_PET_POINTS;
            case ACHIEVEMENTS:
                return HudOverlay.RANKING_ACHIEVEMENTS;
            case ATTACK:
                return HudOverlay.RANKING_ATTACK;
            case ARMOR:
                return HudOverlay.RANKING_ARMOR;
            case MAGIC:
                return HudOverlay.RANKING_MAGIC;
            default:
                return HudOverlay.RANKING_EXPERIENCE;
        }
    }

    private HudOverlay playerStatusIcon(PlayerTag.TagKind kind) {
        switch (kind) {
            case NEW_PLAYER:
                return HudOverlay.NEW_PLAYER;
            case RETURNING_PLAYER:
                return HudOverlay.RETURNING_PLAYER;
            case RECENTLY_PURCHASED_IN_MARKET:
                return HudOverlay.TRADED_PLAYER;
            default:
                // Other tags have no icon; null tells drawPlayerStatus to draw nothing.
                return null;
        }
    }

    private HudOverlay monsterStatusIcon(MonsterTags.Variant.MonsterKind variant) {
        switch (variant) {
            case ELITE:
                return HudOverlay.ELITE;
            case ENRAGED:
                return HudOverlay.ENRAGED;
            case RAID:
                return HudOverlay.RAID;
            case DUNGEON:
                return HudOverlay.DUNGEON;
            default:
                // Variants not listed return null, so the monster's row starts at x 0.
                return null;
        }
    }

    public void draw() {
        // Focus mode hides every status icon, while bars and names hide only the entities it
        // filters.
        if (context.getGame().isFocusMode()) return;
        for (Entity entity : context.getGame().getEntities().values()) {
            if (entity instanceof PlayerProfile) {
                drawPlayerIcons((PlayerProfile) entity);
            } else if (entity instanceof Monster) {
                drawMonsterIcons((Monster) entity);
            }
        }
    }
}
