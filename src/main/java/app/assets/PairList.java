/*
 * Indexed wrapper over an Array of TexturePair that holds the given Array itself; getPair throws
 * for an out-of-range index.
 */
package app.assets;

import com.badlogic.gdx.utils.Array;

public class PairList {

    private final Array<TexturePair> pairs;

    public PairList(Array<TexturePair> pairs) {
        this.pairs = pairs;
    }

    public TexturePair getPair(int index) {
        return pairs.get(index);
    }

    public Array<TexturePair> getPairs() {
        return pairs;
    }

}
