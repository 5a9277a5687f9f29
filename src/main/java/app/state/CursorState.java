package app.state;

/**
 * Where the pointer points on the map, in world units.
 */
public class CursorState {
    private float x;
    private float y;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void moveTo(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
