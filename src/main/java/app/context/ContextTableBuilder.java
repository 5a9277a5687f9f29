/*
 * Builds a one-column scene2d Table with one left-aligned label in the "small" style per entry, in
 * the entries' order. The constructor keeps only the assets.
 */
package app.context;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import app.assets.Assets;
import app.client.GameSettings;
import app.world.GameWorld;

/**
 * Lists the entries a player message refers to, one row each.
 */
public class ContextTableBuilder {
    private final Assets assets;

    public ContextTableBuilder(GameWorld world, GameSettings settings, Assets assets, GameContext context) {
        this.assets = assets;
    }

    public Table build(Array<ContextEntry> entries) {
        Table table = new Table();
        for (ContextEntry entry : entries) {
            // row() after each label puts every entry on its own line. An empty array gives an
            // empty table.
            table.add(new Label(entry.getText(), assets.getSkin(), "small")).left().row();
        }
        return table;
    }
}
