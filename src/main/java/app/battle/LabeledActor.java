/*
 * A two-row table: the given actor on top, and below it a small-style label, wrapped by
 * ActorWrapper, with a preferred width of 120; getActor returns the top actor.
 */
package app.battle;

import app.widgets.ActorWrapper;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class LabeledActor extends Table  {
    private final Actor actor;
    private final Label label;


    public LabeledActor(Actor actor, String text, Skin skin) {
        this.actor = actor;
        label = ActorWrapper.wrap(new Label(text, skin, "small"));
        add(actor).row();
        add(label).prefWidth(120.0f);
    }

    public Actor getActor() {
        return actor;
    }

}
