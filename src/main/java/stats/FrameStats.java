package stats;

/**
 * Counts the frames the world's light has been drawn for.
 */
public class FrameStats {

    private static long frames;

    public static void tick() {
        frames++;
    }
}
