package app.projectile;

import app.proto.Body.Cell2;

/**
 * A value shown over a cell, highlighted while active, such as a reward being counted.
 */
public class Orbital extends WorldLabel {

    private final boolean active;

    public Orbital(int duration, Cell2 cell, String text, boolean active) {
        super(duration, cell, text);
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public static class OrbitalArray extends com.badlogic.gdx.utils.Array<Orbital> {
    }
}
