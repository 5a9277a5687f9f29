/*
 * Draws a name label above each entity, placed to clear the bars drawn by the bar layer. drawLabel
 * skips entities hidden in focus mode, finds position and fade alpha, and dispatches by type. Each
 * per-type method fills the shared bounds with the sprite size and chooses a vertical offset.
 * drawLabelText then builds the text with labelText, colors it with labelColor and centers it over
 * the sprite. The local player's selected pet takes its custom name and color from the cosmetic
 * state.
 */
package game.render2;

import app.util.ArrayPools;

import app.entity.ActiveMount;
import app.entity.Entity;
import app.entity.EntityStatus;
import app.entity.Monster;
import app.entity.Pet;
import app.entity.PlayerProfile;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pools;
import com.github.tommyettinger.textra.Layout;

import app.data.GameData;
import game.geom.Size;
import app.client.EntityPlacement;
import app.client.GameConstants;
import app.client.ItemText;
import app.client.LocalizedStrings;
import app.client.PlayerColors;
import game.render.Bars;
import game.render.CameraHolder;
import game.render.EffectMath;
import game.render.RenderContextBuilder;
import game.render.TargetCheck;
import app.state.PetCosmeticState;
import app.state.OwnedItems;
import j4.CosmeticSelection;
import app.world.GameWorld;

public class NameLayer extends BaseRenderer {

    /**
     * Reused color: its RGB comes from labelColor and its alpha is replaced per label, so the
     * returned constants are not modified.
     */
    private final Color tint;
    private final Size bounds;

    public NameLayer(RenderContextBuilder context) {
        super(context);
        this.tint = new Color();
        this.bounds = new Size();
    }

    private void drawLabel(Entity entity) {
        GameWorld manager = context.getGame();
        if (manager.isFocusMode() && EffectMath.isHidden(manager, entity)) return;
        GameData.Sprites assets = context.getSettings().sprites();
        CameraHolder camera = context.getViewport();
        Vector2 point = ArrayPools.obtain(Vector2.class);
        EntityPlacement.fillPosition(entity, manager, assets, camera, point);

        EntityStatus status = context.getGame().getStatuses().get(entity.getId());
        float alpha = status == null ? 1 : status.getAlpha();

        if (entity instanceof PlayerProfile) {
            drawPlayerLabel((PlayerProfile) entity, point, alpha);
        } else if (entity instanceof Monster) {
            drawMonsterLabel((Monster) entity, point, alpha);
        } else if (entity instanceof ActiveMount) {
            drawNpcLabel((ActiveMount) entity, point, alpha);
        } else if (entity instanceof Pet) {
            drawSummonLabel((Pet) entity, point, alpha);
        }
        Pools.free(point);
    }

    private void drawLabelText(Entity player, Vector2 point, float offset, float alpha) {
        GameWorld manager = context.getGame();
        // As with the bars, focus mode multiplies in the entity's fade factor.
        float a = manager.isFocusMode() ? alpha * EffectMath.fadeFactor(manager, player) : alpha;

        String text = labelText(player);
        Layout layout = layouter.layout(context.getFont(), text);
        float barHeight = Bars.lineHeight(context);
        float w = layout.getWidth();
        // Centers the text on the sprite width, so bounds must already hold this entity's size.
        // With a sprite 32 wide and text 20 wide, x is point.x + 6.
        float x = ((this.bounds.getWidth() - w) / 2) + point.x;
        float h = layout.getHeight();
        // The caller's offset is lifted by one bar line and lowered by the text height plus 5 to
        // give the text's y.
        float y = point.y + offset - h - 5 + barHeight;
        Color color = labelColor(player);
        this.tint.set(color);
        this.tint.a = a;
        drawText(text, x, y, this.tint);
    }

    private void drawMonsterLabel(Monster monster, Vector2 point, float alpha) {
        EntityPlacement.fillSize(monster, context.getSettings().sprites(), this.bounds);
        // Monsters always have a health bar, so the label moves past one bar line plus 2.
        float h = -Bars.lineHeight(context) - 2;
        drawLabelText(monster, point, h, alpha);
    }

    private void drawNpcLabel(ActiveMount npc, Vector2 point, float alpha) {
        EntityPlacement.fillSize(npc, context.getSettings().sprites(), this.bounds);
        // Occupied NPCs have their label shifted by 6.
        float v = npc.isOccupied() ? 6 : 0;
        drawLabelText(npc, point, v, alpha);
    }

    private void drawSummonLabel(Pet summon, Vector2 point, float alpha) {
        EntityPlacement.fillSize(summon, context.getSettings().sprites(), this.bounds);
        float v = 0;
        // The bar line is skipped only when the pet is targetable, which matches when its health
        // bar is drawn.
        if (TargetCheck.isTargetable(summon, context.getGame())) v = -Bars.lineHeight(context);
        drawLabelText(summon, point, v - 2, alpha);
    }

    private void drawPlayerLabel(PlayerProfile player, Vector2 point, float alpha) {
        EntityPlacement.fillSize(player, context.getSettings().sprites(), this.bounds);
        float barHeight = Bars.lineHeight(context);
        float w = -barHeight;
        // Players move past one bar line, or two when a shield bar is shown, then 2 more.
        float h = player.getShieldLevel() > 0 ? w - barHeight : w;
        drawLabelText(player, point, h - 2, alpha);
    }

    private String labelText(Entity entity) {
        GameWorld manager = context.getGame();
        PetCosmeticState pet = manager.getOwnedItems().getPetCosmeticState();
        // The local player's selected pet shows its custom name when one is set; an empty name
        // falls back to the display name.
        if (isSelectedTarget(entity, pet)) {
            if (!pet.getPetName().isEmpty()) {
                return pet.getPetName();
            }
        }
        String name = entity.getDisplayName(context.getLevel());
        // The local player's own name gets a localized suffix only when the config flag is on.
        if (entity == manager.getPlayer() && manager.getConfig().isNameVisible()) {
            return name + ItemText.localize(context.getLevel(), LocalizedStrings.youSuffixText);
        } else {
            return name;
        }
    }

    private Color labelColor(Entity entity) {
        GameWorld manager = context.getGame();
        // Priority order: hostile target red, then friendly target cyan, then the local player's
        // cosmetic color, then the selected pet's color, then the entity default.
        if (entity.getId() == manager.getTargetTimer().getTargetId()) {
            return GameConstants.red;
        }
        if (entity.getId() == manager.getTargetTimer().getFriendlyTargetId()) {
            return GameConstants.cyan;
        }

        OwnedItems inv = manager.getOwnedItems();
        CosmeticSelection state = inv.getCosmetics();
        if (entity == manager.getPlayer() && state != null) {
            return PlayerColors.getPaletteColor(state.getNameColor());
        }

        PetCosmeticState pet = inv.getPetCosmeticState();
        if (isSelectedTarget(entity, pet)) {
            return PlayerColors.getPaletteColor(pet.getNameColor());
        }
        return entity.getDefaultColor();
    }

    private boolean isSelectedTarget(Entity entity, PetCosmeticState pet) {
        // True only for a Pet owned by the local player whose pet id equals the one in the
        // cosmetic state; a null state matches nothing.
        if (pet == null || !(entity instanceof Pet)) return false;
        Pet monster = (Pet) entity;
        long id = context.getGame().getPlayerId();
        return monster.getOwnerId() == id && monster.getPetId() == pet.getPetId();
    }

    public void draw() {
        GameWorld manager = context.getGame();
        for (Entity entity : manager.getEntities().values()) {
            drawLabel(entity);
        }
    }
}
