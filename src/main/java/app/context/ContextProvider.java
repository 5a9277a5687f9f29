package app.context;

import com.badlogic.gdx.utils.Array;

/**
 * Gives the things a player message may refer to.
 */
public interface ContextProvider {

    Array<ContextEntry> getEntries(String message);
}
