package app.media;

import app.data.GameData;
import app.util.Holder;

/**
 * Holds the game data that GameDataLoader builds from the loaded assets.
 */
public class MediaProvider extends Holder<GameData> {
}
