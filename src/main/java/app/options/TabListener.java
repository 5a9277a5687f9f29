package app.options;

/**
 * The host of an options panel, told when the player changes a setting in it.
 */
public interface TabListener {

    /**
     * Applies the changed settings and keeps them.
     */
    void save();

    /**
     * The host shows itself anew.
     */
    void onBack();
}
