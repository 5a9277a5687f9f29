/*
 * Draws floating item markers for every shot and then every pulse in the world. Each is a
 * LabelGroup of entries anchored to one map cell. For each entry, a screen position is computed
 * from the cell's distance to the player, the camera offset, the player's current step progress
 * and the entry's own offset. Then a rarity frame, the item or currency icon and an optional label
 * sprite are drawn in that order, so later ones overlap earlier ones.
 */
package game.render2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

import app.entity.LabelGroup;
import app.entity.Pulse;
import app.entity.Shot;
import app.proto.Body;
import app.client.RarityColors;
import app.assets.AssetCatalog;
import app.proto.ItemProto.ItemAttributes.ItemTier;
import game.movement.Step;
import game.movement.StepStats;
import game.render.CameraHolder;
import game.render.RenderContextBuilder;
import app.data.ItemDefs;
import app.world.GameWorld;

import java.util.Iterator;

public class OverlayRenderer extends BaseRenderer {

    public OverlayRenderer(RenderContextBuilder builder) {
        super(builder);
    }

    private void renderNameLabel(String label, float posX, float posY, float alpha) {
        if (label == null) {
            return;
        }

        TextureRegion frame = context.getSettings().sprites().getOthers().findRegion(label);
        // Places the label region in the far corner of a 34-unit box from the entry position. For
        // example, a 10 by 8 region is drawn at offset (24, 26).
        int offsetX = 34 - frame.getRegionWidth();
        int offsetY = 34 - frame.getRegionHeight();

        context.getBatch().setColor(1.0F, 1.0F, 1.0F, alpha);
        draw2(frame, posX + offsetX, posY + offsetY);
    }

    private void renderIconLabel(int id, float renderX, float renderY, float alpha) {
        context.getBatch().setColor(1.0F, 1.0F, 1.0F, alpha);
        draw2(getIcon(id), renderX, renderY);
    }

    private void renderGroup(LabelGroup group) {
        IntArray ids = group.getIds();
        Array<String> labels = group.getTexts();
        Body.Cell2 actor = group.getCell();
        float alpha = group.getAlpha();
        // ids, texts and the per-entry offsets are parallel by index, so texts must hold at least
        // as many entries as ids.
        for (int i = 0; i < ids.size; i++) {
            float cellX = group.getX(i);
            float cellY = group.getY(i);
            renderOverlay(actor, ids.get(i), labels.get(i), cellX, cellY, alpha);
        }
    }

    private void renderOverlay(Body.Cell2 actor, int id, String label,
                               float cellX, float cellY, float alpha) {
        GameWorld world = context.getGame();
        Body.Cell2 playerCell = world.getPosition();

        Step.StepList stepList
                = (Step.StepList) world.getStepLists().get(world.getPlayerId());
        // Subtracting the player's in-progress step movement shifts overlays along with the map
        // while the player moves between cells.
        float stepOffsetX = StepStats.sumHorizontalProgress(stepList);
        float stepOffsetY = StepStats.sumVerticalProgress(stepList);

        int distCols = actor.getX() - playerCell.getX();
        int distRows = actor.getY() - playerCell.getY();
        CameraHolder holder = context.getViewport();
        int drawCols = distCols + holder.getOffsetX();
        int drawRows = distRows + holder.getOffsetY();

        int cellSize = 32;

        // For example, cell (12, 7), player at (10, 5), camera offsets (7, 5), no step progress
        // and entry offset (4, 3) give drawCols 9 and drawRows 7. So screenX = 9 × 32 + 4 - 1 =
        // 291 and screenY = 6 × 32 + 3 - 1 = 194.
        float screenX = drawCols * cellSize - stepOffsetX + cellX - 1.0F;

        float screenY = (drawRows - 1) * cellSize - stepOffsetY + cellY - 1.0F;

        renderRarityFrame(id, screenX, screenY, alpha);
        renderIconLabel(id, screenX, screenY, alpha);
        renderNameLabel(label, screenX, screenY, alpha);
    }

    private void renderRarityFrame(int itemId, float posX, float posY, float alpha) {
        // Negative ids, which include the -1 to -3 currency icons, get no frame and no item
        // definition lookup. COMMON items also get no frame.
        if (itemId < 0) {
            return;
        }
        ItemDefs.ItemRecord def
                = context.getSettings().definitions().getItems().get(itemId);
        ItemTier tier = def.getRarity();
        if (tier == ItemTier.COMMON) {
            return;
        }
        TextureRegion rarity = context.getSettings().sprites().getOthers().findRegion("rarity");
        int iconSize = 34;
        int rarityWidth = rarity.getRegionWidth();
        // Centres the rarity region in the 34-unit icon box. A region wider than 34 gets a
        // negative offset; for example, width 38 gives -2.
        float offset = (iconSize - rarityWidth) / 2.0F;
        Color color = RarityColors.colorForRarity(tier);
        context.getBatch().setColor(color.r, color.g, color.b, alpha);
        draw2(rarity, posX + offset, posY + offset);
    }

    private TextureRegion getIcon(int id) {
        AssetCatalog ui = context.getSettings().sprites().getOthers();
        // -1, -2 and -3 select the gold, reputation coin and shop coin sprites. Any other id is
        // looked up by its decimal string in the item atlas.
        if (id == -1) {
            return ui.findRegion("gold");
        }
        if (id == -2) {
            return ui.findRegion("reputation_coin");
        }
        if (id == -3) {
            return ui.findRegion("shop_coin");
        }
        return context.getSettings().sprites().getItems().findRegion(String.valueOf(id));
    }

    public void render() {
        Iterator shots = context.getGame().getShots().iterator();
        while (shots.hasNext()) {
            renderGroup((Shot) shots.next());
        }

        Iterator pulses = context.getGame().getPulses().iterator();
        while (pulses.hasNext()) {
            renderGroup((Pulse) pulses.next());
        }
    }
}
