/*
 * Returns a copy of a tile's action descriptor with one layer (ground, border, mask, ceiling or
 * roof), chosen by a Direction, set to a tile id. Tile id 0 clears that layer's field instead,
 * matching LevelUtil.hasFlag, which treats id 0 as an empty layer.
 */
package app.ui;

import app.proto.TileData.ActionDescriptor;
import app.ui.Direction;

public class TileLayerUpdater {
    private static void clearLayer(ActionDescriptor.Builder descriptor, Direction direction) {
        switch (direction) {
            case GROUND:
                descriptor.clearGround();
                break;
            case BORDER:
                descriptor.clearBorder();
                break;
            case MASK:
                descriptor.clearMask();
                break;
            case CEILING:
                descriptor.clearCeiling();
                break;
            case ROOF:
                descriptor.clearRoof();
                break;
        }
    }

    public static ActionDescriptor setLayer(ActionDescriptor descriptor, int fixedTileId, Direction direction) {
        // Protobuf messages are immutable, so changes go through a builder copy and the input
        // descriptor is left as it was.
        ActionDescriptor.Builder builder = descriptor.toBuilder();
        if (fixedTileId == 0) {
            clearLayer(builder, direction);
            return builder.build();
        }
        // Any Direction value other than these five leaves the copy unchanged.
        switch (direction) {
            case GROUND:
                builder.setGround(fixedTileId);
                break;
            case BORDER:
                builder.setBorder(fixedTileId);
                break;
            case MASK:
                builder.setMask(fixedTileId);
                break;
            case CEILING:
                builder.setCeiling(fixedTileId);
                break;
            case ROOF:
                builder.setRoof(fixedTileId);
                break;
        }
        return builder.build();
    }
}
