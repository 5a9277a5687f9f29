package app.ui;

/**
 * The layers of a house tile, in the order the tile descriptor holds them. The house editor lists
 * them by ordinal, and the chosen ordinal picks the layer a built tile goes to.
 */
public enum Direction {
    GROUND,
    BORDER,
    MASK,
    CEILING,
    ROOF
}
