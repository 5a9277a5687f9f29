package app.effects;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * The sound file paths of a set: by id (a data entry, or a weather kind), then by key.
 */
public class SoundEffects {

    private final IntMap<ObjectMap<String, Array<String>>> paths;

    public SoundEffects(IntMap<ObjectMap<String, Array<String>>> paths) {
        this.paths = paths;
    }

    public IntMap<ObjectMap<String, Array<String>>> getPaths() {
        return paths;
    }

}
