package app.state;

import app.proto.Body.Cell2;
import app.timing.Timed;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import entity.Chain;
import app.entity.Effect;
import app.entity.Marker;

/**
 * The effects lying on the map's cells, and the effects waiting their turn.
 */
public class FieldEffects {
    private final ObjectMap<Cell2, Array<Effect>> effectQueues = new ObjectMap<>();
    private final ObjectMap<Cell2, Chain> chains = new ObjectMap<>();
    private final Array<Timed> pendingQueue = new Array<>();
    private final Array<Marker> markers = new Array<>();

    /**
     * Per cell, the effects that play one after another.
     */
    public ObjectMap<Cell2, Array<Effect>> getEffectQueues() {
        return effectQueues;
    }

    public ObjectMap<Cell2, Chain> getChains() {
        return chains;
    }

    /**
     * Effects that play one after another, not bound to a cell.
     */
    public Array<Timed> getPendingQueue() {
        return pendingQueue;
    }

    /**
     * The markers at the player's cursor; the first one is labelled.
     */
    public Array<Marker> getMarkers() {
        return markers;
    }
}
