/*
 * Cancels running network work when the UI moves to a given screen class. Three static screen sets
 * each guard one of the three held objects. cancelActionsFor tests the screen against each set in
 * turn, and cancels that object's active task if there is one. The sets are checked independently,
 * so one screen can cancel more than one task.
 */
package app.ui;

import app.net.ChannelWriter;
import app.net.RequestQueue;
import app.net.ServerConnector;
import app.screens.BaseScreen;
import app.screens.ConnectScreen;
import app.screens.DeathScreen;
import app.screens.EntranceScreen;
import app.screens.GameSessionScreen;
import app.screens.WorldLoginScreen;

import com.badlogic.gdx.utils.ObjectSet;

public class ActionCanceller {
    private static final ObjectSet<Class<? extends BaseScreen>> groupOne =
            ObjectSet.with(
                    EntranceScreen.class,
                    WorldLoginScreen.class,
                    GameSessionScreen.class
            );

    private static final ObjectSet<Class<? extends BaseScreen>> groupTwo =
            ObjectSet.with(
                    DeathScreen.class,
                    ConnectScreen.class
            );

    private static final ObjectSet<Class<? extends BaseScreen>> groupThree =
            ObjectSet.with(
                    DeathScreen.class,
                    ConnectScreen.class
            );

    private final ServerConnector primary;
    private final RequestQueue secondary;
    private final ChannelWriter tertiary;

    public ActionCanceller(ServerConnector controller, RequestQueue requestQueue, ChannelWriter otherQueue) {
        this.primary = controller;
        this.secondary = requestQueue;
        this.tertiary = otherQueue;
    }

    /**
     * The three checks are separate ifs, not else-if. Passing DeathScreen.class cancels the active
     * tasks of both secondary and tertiary, while EntranceScreen.class cancels only primary's. A
     * screen in no set does nothing, and a null active task is skipped.
     */
    public void cancelActionsFor(Class<? extends BaseScreen> screen) {
        if (groupOne.contains(screen) && primary.getActiveTask() != null) {
            primary.getActiveTask().cancel();
        }

        if (groupTwo.contains(screen) && secondary.getActiveTask() != null) {
            secondary.getActiveTask().cancel();
        }

        if (groupThree.contains(screen) && tertiary.getActiveTask() != null) {
            tertiary.getActiveTask().cancel();
        }
    }
}
