/*
 * Loader parameters for one TexturePair: an ItemMode and an index, which are null and 0 until set.
 * The setters return this so calls can be chained.
 */
package app.assets;

import com.badlogic.gdx.assets.AssetLoaderParameters;
import app.proto.ItemProto.ItemDefinition.ItemMode;

public class PairLoaderParameters extends AssetLoaderParameters<TexturePair> {

    private ItemMode mode;

    private int index;

    public ItemMode getMode() {
        return mode;
    }

    public int getIndex() {
        return index;
    }

    public PairLoaderParameters setMode(ItemMode mode) {
        this.mode = mode;
        return this;
    }

    public PairLoaderParameters setIndex(int index) {
        this.index = index;
        return this;
    }

}
