package game;

import app.panel.BasePanel;

/**
 * Where the first-run tutorial opens its dialogs: one window at a time over the game.
 */
public interface DialogSlot {

    /**
     * The window open now, or null when none is.
     */
    BasePanel current();

    void show(BasePanel window);
}
