package ui.details;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;

/**
 * One coloured number of a details row, such as "+3" or "(-2)". A value of zero is left out of the
 * row unless it is the row's base value; a StatValue that was never given a value is always left
 * out.
 */
public class StatValue {
    private Integer value;
    private boolean base;
    private String name;
    private Color color = Color.WHITE;
    private String prefix = "";
    private String suffix = "";

    public StatValue value(int value) {
        this.value = value;
        return this;
    }

    /**
     * Shows the value even when it is zero.
     */
    public StatValue markBase() {
        this.base = true;
        return this;
    }

    public StatValue name(String name) {
        this.name = name;
        return this;
    }

    public StatValue color(Color color) {
        this.color = color;
        return this;
    }

    public StatValue prefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    public StatValue suffix(String suffix) {
        this.suffix = suffix;
        return this;
    }

    public boolean isShown() {
        return value != null && (base || value != 0);
    }

    public Label toLabel(Skin skin) {
        Label label = new Label(prefix + value + suffix, skin, "small");
        label.setColor(color);
        label.setName(name);
        return label;
    }

    /**
     * The shown values side by side, in order; an empty group when none is shown.
     */
    public static Group toGroup(Array<StatValue> values, Skin skin) {
        HorizontalGroup group = new HorizontalGroup();
        group.space(4);
        for (StatValue value : values) {
            if (value.isShown()) {
                group.addActor(value.toLabel(skin));
            }
        }
        return group;
    }
}
