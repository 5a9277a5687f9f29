/*
 * Loader parameters for a PairList, carrying a list of per-pair parameters that starts empty and
 * is filled through getEntries.
 */
package app.assets;

import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.utils.Array;

public class PairListParameters extends AssetLoaderParameters<PairList> {

    private final Array<PairLoaderParameters> entries = new Array<>();

    public Array<PairLoaderParameters> getEntries() {
        return entries;
    }

}
