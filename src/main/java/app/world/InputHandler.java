package app.world;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.utils.IntArray;

/**
 * Collects the key presses and releases as they arrive and hands them to the callback in the same
 * order on the next update, so they are handled with the rest of the frame.
 */
public class InputHandler extends InputAdapter {
    private final KeyCallback callback;
    private final IntArray keys = new IntArray();
    private final IntArray pressed = new IntArray();

    public InputHandler(KeyCallback callback) {
        this.callback = callback;
    }

    /**
     * Not consumed, so the key also reaches the processors after this one.
     */
    @Override
    public boolean keyDown(int keycode) {
        keys.add(keycode);
        pressed.add(1);
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        keys.add(keycode);
        pressed.add(0);
        return false;
    }

    public void update() {
        for (int i = 0; i < keys.size; i++) {
            if (pressed.get(i) == 1) {
                callback.keyDown(keys.get(i));
            } else {
                callback.keyUp(keys.get(i));
            }
        }
        keys.clear();
        pressed.clear();
    }
}
