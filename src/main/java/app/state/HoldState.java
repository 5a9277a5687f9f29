package app.state;

import app.data.GameDataProto.Item.ItemProperties;
import app.model.ItemData;
import app.proto.Body.Cell2;
import app.proto.EventRequest;
import app.proto.ServerProto;

/**
 * What the player holds on a cell, where, and the tile use sent and not yet answered.
 */
public class HoldState {
    private ItemProperties item;
    private int itemId;
    private Cell2 anchor;
    private EventRequest.TileTarget lock;
    private int step;

    public HoldState(ServerProto.WorldSnapshot snapshot) {
        itemId = snapshot.getHeldItemId();
    }

    public ItemProperties getItem() {
        return item;
    }

    public void setItem(ItemProperties item) {
        this.item = item;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    /**
     * The cell the player stood on when the hold began.
     */
    public Cell2 getAnchor() {
        return anchor;
    }

    public void setAnchor(Cell2 anchor) {
        this.anchor = anchor;
    }

    /**
     * The tile use sent to the server and not yet answered.
     */
    public EventRequest.TileTarget getLock() {
        return lock;
    }

    public void setLock(EventRequest.TileTarget lock) {
        this.lock = lock;
    }

    public void release() {
        item = null;
        itemId = 0;
        anchor = null;
    }

    /**
     * The held item; null when nothing is held.
     */
    public ItemProperties getValue() {
        return item;
    }

    public void clear() {
        release();
    }

    /**
     * The exchange the held item starts.
     */
    public ItemData.Item getCurrent() {
        return item.getExchange();
    }

    /**
     * The step of the exchange that is shown next.
     */
    public int getStep() {
        return step;
    }

    /**
     * Moves on to the exchange's next step, after its last step back to the first.
     */
    public void finish(ItemData.Item exchange) {
        step = (step + 1) % exchange.getAction().getRequirementCount();
    }
}
