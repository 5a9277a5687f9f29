/*
 * Wraps HorizontalGroup so that adding children and setting spacing return the group, letting
 * calls be chained.
 */
package app.ui3;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;

/**
 * Just like a HorizontalGroup without transform, but with chained methods.
 */
public class ChainedHorizontalGroup extends HorizontalGroup {
  public ChainedHorizontalGroup() {
    // With transform off, the group draws its children without applying its own rotation or scale.
    setTransform(false);
  }

  public ChainedHorizontalGroup addChild(Actor actor) {
    addActor(actor);
    return this;
  }

  public ChainedHorizontalGroup addAllChildren(Iterable<? extends Actor> iterable) {
    for (Actor a : iterable) {
      addActor(a);
    }
    return this;
  }

  public ChainedHorizontalGroup withSpacing(float spacing) {
    super.space(spacing);
    return this;
  }
}
