package adhost;

/**
 * An ad shown over the whole screen between two parts of the game.
 */
public interface InterstitialAd {
}
