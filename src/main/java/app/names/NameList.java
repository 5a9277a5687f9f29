package app.names;

import com.badlogic.gdx.utils.Array;

/**
 * The character names offered on character creation, one per line of other/names.txt.
 */
public class NameList {

    private final Array<String> names;

    public NameList(Array<String> names) {
        this.names = names;
    }

    public Array<String> getNames() {
        return names;
    }

}
