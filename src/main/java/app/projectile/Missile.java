package app.projectile;

import app.proto.Body.Cell2;

/**
 * A number flying up from a cell for a while, such as damage taken or health healed.
 */
public class Missile extends WorldLabel {

    public enum Kind {
        HEALTH,
        DAMAGE
    }

    private final Kind kind;

    public Missile(int duration, Cell2 cell, Kind kind, String text) {
        super(duration, cell, text);
        this.kind = kind;
    }

    public Kind getKind() {
        return kind;
    }

    public static class MissileArray extends com.badlogic.gdx.utils.Array<Missile> {
    }
}
