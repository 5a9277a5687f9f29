package game.render;

import com.badlogic.gdx.utils.IntArray;

/**
 * A fixed-seed hash of cell coordinates, so a cell picks the same sprite variant every frame.
 */
public class CellHash {

    private final long seed;
    private final IntArray candidates = new IntArray();

    public CellHash(long seed) {
        this.seed = seed;
    }

    /**
     * A non-negative number that depends only on the seed and the cell.
     */
    public int hash(int x, int y) {
        long h = seed ^ (x * 0x9E3779B97F4A7C15L) ^ (y * 0xC2B2AE3D27D4EB4FL);
        h = (h ^ (h >>> 33)) * 0xFF51AFD7ED558CCDL;
        h = (h ^ (h >>> 33)) * 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        return (int) (h & Integer.MAX_VALUE);
    }

    /**
     * The variants the cell may show out of count: none for one cell in count + 1, so the plain
     * sprite keeps its share, otherwise all of them. The array is reused by the next call.
     */
    public IntArray candidates(int x, int y, int count) {
        candidates.clear();
        if (count > 0 && hash(x, y) % (count + 1) != 0) {
            for (int i = 0; i < count; i++) {
                candidates.add(i);
            }
        }
        return candidates;
    }
}
