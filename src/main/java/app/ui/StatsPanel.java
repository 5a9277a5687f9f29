/*
 * Shows one flagged stat as an icon with two small text overlays: a count at the bottom right and
 * a remaining time at the top right. buildLabels must run before refresh, because refresh writes
 * to the labels it creates; buildIcon is independent of both. refresh reads the current value and
 * remaining seconds and updates each label only when its number changed, formatting through a
 * CompactNumberFormatter owned by the panel.
 */
package app.ui;

import app.assets.AssetCatalog;
import app.entity.FlaggedEntry;
import app.ui3.StyledLabel;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import app.assets.Assets;

public class StatsPanel{
    private final FlaggedEntry playerStats;
    private final Assets skin;
    private final AssetCatalog iconFactory;
    private final CompactNumberFormatter numberFormatter;
    private Label valueLabel;
    private Label remainingLabel;
    /**
     * Last numbers shown; they start at 0 and let refresh skip unchanged updates.
     */
    private int lastValue;
    private int lastRemaining;

    public StatsPanel(FlaggedEntry playerStats, Assets skin,
                       AssetCatalog iconFactory) {
        this.playerStats = playerStats;
        this.skin = skin;
        this.iconFactory = iconFactory;
        numberFormatter = new CompactNumberFormatter();
    }

    private Table bottomRightCell(Actor label) {
        Table table = new Table();
        // Negative bottom padding lets the text extend 3 units past the cell's bottom edge.
        int paddingBottom = -3;
        int paddingRight = 2;
        table.add(label).expand().bottom().right()
                .padBottom(paddingBottom).padRight(paddingRight);
        return table;
    }

    private Table topRightCell(Actor label) {
        Table table = new Table();
        // Negative top padding lets the text extend 5 units above the cell's top edge.
        int paddingTop = -5;
        int paddingRight = 2;
        table.add(label).expand().top().right()
                .padTop(paddingTop).padRight(paddingRight);
        return table;
    }

    public Actor buildIcon(boolean isCompactMode) {
        return IconTables.createIconTable(iconFactory, playerStats.getIconId(),
                isCompactMode);
    }

    /**
     * Each call creates new labels and replaces the fields, so refresh writes only to the most
     * recently built pair.
     */
    public Actor buildLabels(boolean isCompactMode) {
        valueLabel = new StyledLabel("", skin.getSkin(),
                isCompactMode ? "tiny" : "small");
        valueLabel.setName("valueLabel");
        remainingLabel = new StyledLabel("", skin.getSkin(),
                isCompactMode ? "tiny" : "small");
        remainingLabel.setName("remainingLabel");

        Stack labels = new Stack();
        labels.add(bottomRightCell(valueLabel));
        labels.add(topRightCell(remainingLabel));

        Table labelsTable = new Table();
        // Uses the icon's cell size, 26 or 42, so the labels cover the same area as the icon from
        // IconTables.
        labelsTable.add(labels).size(IconTables.getCellSize(isCompactMode));
        return labelsTable;
    }

    public void refresh() {
        int value = playerStats.getValue();
        if (value != lastValue) {
            lastValue = value;
            // formatCount reuses one builder, but Label.setText copies the characters, so the next
            // format call cannot change this label.
            valueLabel.setText(numberFormatter.formatCount(value, playerStats.getKind()));
        }
        int remaining = playerStats.getRemainingSeconds();
        if (remaining != lastRemaining) {
            lastRemaining = remaining;
            remainingLabel.setText(numberFormatter.formatSeconds(remaining));
        }
    }
}
