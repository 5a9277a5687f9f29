package app.platform;

/**
 * Asks the player, through the platform, to rate the game.
 */
public interface PromptService {

    boolean isSupported();

    void show(Listener listener);

    /**
     * Told how the prompt ended.
     */
    interface Listener {

        void onComplete();

        void onFailure();
    }
}
