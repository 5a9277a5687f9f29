package app.state;

import app.data.GameDataProto.Item.ItemProperties;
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
}
