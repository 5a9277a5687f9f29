package app.actions;

/**
 * Something a screen needs loaded before it shows its content.
 */
public interface ScreenAction {

    boolean isReady();

    /**
     * Starts loading; isReady answers true once it has finished.
     */
    void load();
}
