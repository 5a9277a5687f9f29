package game.render2;

import app.proto.Body;
import model.TileData.ActionDescriptor;
import game.render.RenderContextBuilder;

public class ItemOverlay
        extends EffectLayer {
    public ItemOverlay(RenderContextBuilder renderContextBuilder) {
        super(renderContextBuilder);
    }

    /**
     * Each nonzero slot id queues its own effect at full scale. Zero marks an empty slot and adds
     * nothing. The three slots are checked independently.
     */
    @Override
    protected void drawEntity(Body.Cell2 cell2) {
        ActionDescriptor actionDescriptor = this.drawer.getDescriptor(cell2);
        if (actionDescriptor.getSlotOneId() != 0) {
            this.drawEffect(cell2, actionDescriptor.getSlotOneId(), 1.0f);
        }
        if (actionDescriptor.getSlotTwoId() != 0) {
            this.drawEffect(cell2, actionDescriptor.getSlotTwoId(), 1.0f);
        }
        if (actionDescriptor.getSlotThreeId() != 0) {
            this.drawEffect(cell2, actionDescriptor.getSlotThreeId(), 1.0f);
        }
    }
}
