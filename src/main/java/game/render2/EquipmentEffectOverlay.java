/*
 * Effect layer that, for each visible cell, adds three kinds of effect. First, the ground tile's
 * effect at full strength. Second, the effects of the border, mask and ceiling tiles of the cell
 * at y+1. Third, the roof tile's effect, but only when the pulse condition holds, faded by the
 * night factor. Neighbour effects come from each tile definition's effect id, not from the tile id
 * itself.
 */
package game.render2;

import app.ui.Direction;
import app.world.GameWorld;
import app.proto.Body;
import app.proto.TileData.ActionDescriptor;
import app.data.GameDataProto.EntityDefinition;
import game.render.RenderContextBuilder;

public class EquipmentEffectOverlay
        extends EffectLayer {
    public EquipmentEffectOverlay(RenderContextBuilder renderContextBuilder) {
        super(renderContextBuilder);
    }

    private void drawEquipmentEffect(int n, Body.Cell2 cell2) {
        // Tile id 0 stands for an empty layer and yields no effect.
        if (n == 0) {
            return;
        }
        EntityDefinition entityDefinition = context.getSettings().definitions().getTiles().get(n);
        // A definition with effect id 0 has no effect to add.
        if (entityDefinition.getEffectId() != 0) {
            // The -1 row offset cancels the +1 of the neighbour cell, so the sprite is stored on
            // the original cell's row.
            this.drawEffectLayer(cell2, entityDefinition.getEffectId(), 1.0f, -1);
        }
    }

    private void drawNeighborEffect(Body.Cell2 cell2) {
        Body.Cell2 cell22 = context.getLighting().getOrCreatePosition(cell2.getX(), cell2.getY() + 1, cell2.getZ());
        ActionDescriptor actionDescriptor = this.drawer.getActionDescriptor(cell22);
        this.drawEquipmentEffect(actionDescriptor.getBorder(), cell22);
        this.drawEquipmentEffect(actionDescriptor.getMask(), cell22);
        this.drawEquipmentEffect(actionDescriptor.getCeiling(), cell22);
    }

    private boolean isPulseActive() {
        GameWorld gameWorld = context.getGame();
        boolean bl = (double)gameWorld.getNightFactor() == 1.0;
        boolean bl2 = gameWorld.getHouseOwnership().getDirectionIndex() == Direction.ROOF.ordinal();
        // True when the player is blocked and the night factor is not exactly 1, or when the house
        // direction index is ROOF.
        return gameWorld.getPlayerState().isBlocked() && !bl || bl2;
    }

    @Override
    protected void drawEntity(Body.Cell2 cell2) {
        ActionDescriptor actionDescriptor = this.drawer.getActionDescriptor(cell2);
        if (actionDescriptor.getGround() != 0) {
            this.drawEffect(cell2, actionDescriptor.getGround(), 1.0f);
        }
        this.drawNeighborEffect(cell2);
        if (actionDescriptor.getRoof() != 0 && this.isPulseActive()) {
            GameWorld gameWorld = context.getGame();
            // A night factor of 0.25 draws the roof effect at 0.75 strength.
            float f = 1.0f - gameWorld.getNightFactor();
            this.drawEffect(cell2, actionDescriptor.getRoof(), f);
        }
    }
}
