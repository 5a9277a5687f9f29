package adhost;

/**
 * An ad shown over the whole screen between two parts of the game.
 */
public interface InterstitialAd {

    /**
     * @param volume the volume of the ad's sound, from 0 to 1
     */
    void setVolume(float volume);
}
