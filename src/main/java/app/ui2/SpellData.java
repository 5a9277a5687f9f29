package app.ui2;

import app.context.GameContext;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * The actor that RewardedAdPanel shows when no ad is offered: an empty cell that keeps the
 * panel's place.
 */
public class SpellData {

    private final Table placeholder = new Table();

    SpellData(GameContext context) {
        placeholder.setName("rewardedAdPlaceholder");
    }

    public Actor buildActor() {
        return placeholder;
    }

    public void refresh() {
    }
}
