/*
 * Sets an actor's tint to a fixed palette color and hands back the same actor, so a call can wrap
 * construction inline while keeping the caller's concrete actor type.
 */
package app.client;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.scenes.scene2d.Actor;
import app.util.Colors2;

public class ActorTint {

    private static <A extends Actor> A tintWhite(A actor) {
        actor.setColor(Color.WHITE);
        return actor;
    }

    public static <A extends Actor> A tintWine(A actor) {
        actor.setColor(Colors2.WINE);
        return actor;
    }

    /**
     * Wine when paid is true, white otherwise.
     */
    public static <A extends Actor> A tintConditional(boolean paid, A actor) {
        return paid ? tintWine(actor) : tintWhite(actor);
    }

    public static <A extends Actor> A tintIvory(A actor) {
        actor.setColor(Colors2.IVORY);
        return actor;
    }

    public static <A extends Actor> A tintTeal(A actor) {
        actor.setColor(Colors2.TEAL);
        return actor;
    }

    public static void registerColors() {
        // Registers the ivory palette color under the name hltd in libGDX's global Colors table,
        // so color markup in text can refer to it by that name.
        Colors.put("hltd", Colors2.IVORY);
    }

    public static <A extends Actor> A tintPink(A actor) {
        actor.setColor(Colors2.PINK);
        return actor;
    }
}
