package adhost;

import ads.AdController;

/**
 * The ads that the platform shows in the game.
 */
public interface AdHost {

    /**
     * @return the banner
     */
    AdController getController();

    /**
     * @return the ad that rewards the player for watching it
     */
    RewardedAd getRewarded();

    /**
     * @return the ad shown over the whole screen between two parts of the game
     */
    InterstitialAd getInterstitial();
}
