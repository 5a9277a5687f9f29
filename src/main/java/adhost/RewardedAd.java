package adhost;

/**
 * An ad that rewards the player for watching it.
 */
public interface RewardedAd {

    boolean isUnavailable();

    /**
     * @param testing  whether a test ad is asked for
     * @param worldKey the key of the player's world
     * @param callback told once the ad is watched or has failed
     */
    void show(boolean testing, String worldKey, Callback callback);

    /**
     * @param volume the volume of the ad's sound, from 0 to 1
     */
    void setVolume(float volume);

    interface Callback {

        void onSuccess();

        void onError(String error);
    }
}
