package app.entity;

import app.proto.Body.Cell2;
import app.proto.TileData.ActionDescriptor;

/**
 * A map cell picked by the pointer, with the layers of the tile on it.
 */
public class TargetHit {

    private final Cell2 cell;
    private final ActionDescriptor tile;

    public TargetHit(Cell2 cell, ActionDescriptor tile) {
        this.cell = cell;
        this.tile = tile;
    }

    public Cell2 getCell() {
        return cell;
    }

    public ActionDescriptor getTile() {
        return tile;
    }
}
