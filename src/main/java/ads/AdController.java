package ads;

import java.util.function.Consumer;

/**
 * A banner ad over the game.
 */
public interface AdController {

    /**
     * Loads the banner and shows it once loaded.
     *
     * @param testing   whether a test ad is asked for
     * @param placement where the banner goes
     * @param onError   given the error when the banner fails to load
     */
    void load(boolean testing, AdPlacement placement, Consumer<String> onError);

    void hide();

    enum AdPlacement {
        DEFAULT
    }
}
