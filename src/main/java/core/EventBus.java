package core;

import app.client.GameSettings;
import app.panel.BasePanel;
import app.util.Platform;
import app.world.GameWorld;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;

import game.DialogSlot;

/**
 * The game screen's window host. The open windows form a stack whose top is the current window:
 * {@link #open} makes a window the current one in place of the others, {@link #show} opens one
 * over the current one. Every window that was ever opened is updated each frame, shown or not, and
 * disposed of with the host.
 */
public class EventBus implements DialogSlot {

    private final Array<BasePanel> stack = new Array<>();
    private final Array<BasePanel> windows = new Array<>();
    private Stage stage;

    public EventBus(Platform platform, GameWorld game, GameSettings settings) {
    }

    /**
     * The stage on which the windows are shown.
     */
    public void setStage(Stage stage) {
        this.stage = stage;
    }

    public Stage getStage() {
        return stage;
    }

    /**
     * The current window, or null when none is open.
     */
    public BasePanel getTop() {
        removeClosed();
        return stack.isEmpty() ? null : stack.peek();
    }

    /**
     * The current window, as {@link #getTop()}.
     */
    public BasePanel peek() {
        return getTop();
    }

    /**
     * The current window, as {@link #getTop()}.
     */
    @Override
    public BasePanel current() {
        return getTop();
    }

    /**
     * Opens the window over the current one, as {@link #show(BasePanel)}.
     */
    public void push(BasePanel window) {
        show(window);
    }

    /**
     * Makes the window the current one. The other open windows close, except the persistent ones.
     */
    public void open(BasePanel window) {
        removeClosed();
        for (int i = stack.size - 1; i >= 0; i--) {
            BasePanel other = stack.get(i);
            if (other != window && !other.staysOpen()) {
                stack.removeIndex(i);
                other.close();
            }
        }
        show(window);
    }

    /**
     * Opens the window over the current one, which stays open under it. An open window is brought
     * to the top.
     */
    @Override
    public void show(BasePanel window) {
        removeClosed();
        stack.removeValue(window, true);
        stack.add(window);
        if (!windows.contains(window, true)) {
            windows.add(window);
        }
        if (window.isShown()) {
            window.getDialog().toFront();
        } else {
            window.show();
        }
    }

    /**
     * Opens the window, or closes it when it is the current one.
     */
    public void openWindow(BasePanel window) {
        if (getTop() == window) {
            close(window);
        } else {
            open(window);
        }
    }

    public void close(BasePanel window) {
        // the map's handlers close the dialog they opened last, none before the first
        if (window == null) {
            return;
        }
        stack.removeValue(window, true);
        window.close();
    }

    /**
     * Closes the current window.
     */
    public void close() {
        BasePanel top = getTop();
        if (top != null) {
            close(top);
        }
    }

    public void closeAll() {
        while (stack.notEmpty()) {
            close(stack.peek());
        }
    }

    public void update() {
        removeClosed();
        for (int i = 0; i < windows.size; i++) {
            windows.get(i).update();
        }
    }

    public void dispose() {
        for (int i = 0; i < windows.size; i++) {
            windows.get(i).dispose();
        }
        windows.clear();
        stack.clear();
    }

    /**
     * Drops the windows that were closed by other means, such as their own close button.
     */
    private void removeClosed() {
        for (int i = stack.size - 1; i >= 0; i--) {
            if (!stack.get(i).isShown()) {
                stack.removeIndex(i);
            }
        }
    }
}
