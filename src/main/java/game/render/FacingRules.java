package game.render;

import app.entity.Entity;
import app.entity.Monster;
import app.entity.Pet;

public class FacingRules {

    /**
     * Whether the entity steps through its facing's walk frames all the time, as creatures do, or
     * shows them only while it walks from cell to cell.
     */
    public static boolean usesDirections(Entity entity, RenderContextBuilder context) {
        return entity instanceof Monster || entity instanceof Pet;
    }
}
