package app.world;

/**
 * Receives the keys pressed and released in the world, on the render thread.
 */
public interface KeyCallback {

    void keyDown(int keycode);

    void keyUp(int keycode);
}
