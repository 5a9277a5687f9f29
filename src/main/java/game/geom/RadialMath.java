package game.geom;

/**
 * Finds the frame of a radial progress sheet: square frames with spacing between them, row by row,
 * one frame for each percent.
 */
public class RadialMath {

    public static int offsetX(int percent, int frameSize, int spacing, int sheetWidth) {
        int step = frameSize + spacing;
        return percent % columns(step, sheetWidth) * step;
    }

    public static int offsetY(int percent, int frameSize, int spacing, int sheetWidth) {
        int step = frameSize + spacing;
        return percent / columns(step, sheetWidth) * step;
    }

    private static int columns(int step, int sheetWidth) {
        return Math.max(1, sheetWidth / step);
    }
}
