/*
 * Makes a pair of small labels that show whether the player has premium. The value reads "-" until
 * setPremium sets it to the localized yes or no.
 */
package app.battle;

import app.util.LocalizedStrings;
import app.client.ActorTint;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import app.assets.Assets;

public class PremiumKeyValueRow {
    private final LocalizedStrings strings;
    private final Label keyLabel;
    private final Label valueLabel;

    public PremiumKeyValueRow(Assets assets) {
        strings = new LocalizedStrings(assets, "PremiumKeyValue");
        keyLabel = new Label(strings.get("premium"), assets.getSkin(), "small");
        valueLabel = new Label("-", assets.getSkin(), "small");
        valueLabel.setName("premiumKeyValueValueLabel");
    }

    public Label getKeyLabel() {
        return keyLabel;
    }

    public Label getValueLabel() {
        return valueLabel;
    }

    public void setPremium(boolean premium) {
        valueLabel.setText(strings.get(premium ? "yes" : "no"));
        if (premium) {
            ActorTint.tintPink(valueLabel);
        }
        else {
            // The color is reset to white so that a pink tint from an earlier premium state does
            // not stay.
            valueLabel.setColor(Color.WHITE);
        }
    }
}
