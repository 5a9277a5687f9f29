package app.ui2;

import app.context.GameContext;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * Holds the chat button of PlayerActionPanel. The button's own notification badge comes from
 * IconNotifier.
 */
public class NotificationPanel {

    private final Table holder = new Table();

    NotificationPanel(GameContext context) {
        holder.setName("chatButtonHolder");
    }

    public Actor buildWithActor(Actor button) {
        holder.clearChildren();
        holder.add(button);
        return holder;
    }

    public void refresh() {
    }
}
