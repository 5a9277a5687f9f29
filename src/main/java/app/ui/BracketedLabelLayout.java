/*
 * Fills a row with the given label wrapped in literal " (" and ") " text labels, followed by the
 * font label, so the row reads as the label in parentheses and then fontLabel.
 */
package app.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import app.ui3.EnergyFixButton;

public class BracketedLabelLayout{
    public static void layoutRow(Actor label, Label fontLabel,
                                     EnergyFixButton row, Skin skin) {
        row.setContent(new Label(" (", skin), label, new Label(") ", skin), fontLabel);
    }
}
