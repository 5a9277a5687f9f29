/*
 * Shows the player's energy balance. Only the first row depends on the value: it pairs a title
 * with a label built from the dominant element. The remaining four rows are fixed localized texts
 * about the minimum, light, dark and nature energy.
 */
package ui.details;

import app.ui.ElementBalance;

import app.world.GameWorld;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.concurrent.Callable;

import app.client.ActorTint;
import app.client.EnergyLabelFactory;
import app.client.GameSettings;
import app.client.ProtoTypeLabelLoader;
import app.util.LocalizedStrings;
import app.assets.Assets;
import app.data.GameData;

public class PlayerEnergyDetails
    extends ContextDetailsTable<ElementBalance> {
    public PlayerEnergyDetails(
        GameWorld game, Assets context,
        GameData gameContext, GameSettings gameSettings,
        Callable<ElementBalance> source
    ) {
        super(game, context, gameContext, gameSettings, source);
    }

    @Override
    void fillContent(ElementBalance value) {
        var skin = context.getSkin();
        var strings = new LocalizedStrings(context, "PlayerEnergyDetails");
        // The loader is passed to EnergyLabelFactory along with the skin and the session sprites.
        var labels =
            new ProtoTypeLabelLoader(context);
        // The icon comes from the same sprites as the other energy icons.
        var energy =
            EnergyLabelFactory.create(
                value.getDominantElement(),
                labels, skin,
                session.sprites().getOthers()
            );
        var energyType =
            new Label(strings.get("activeEnergy"), skin, "small");

        addRow(energyType, energy);
        // These rows are the same for every balance; only the ivory tint on the first one differs.
        addFullLabelRow(
            ActorTint.tintIvory(
                new Label(strings.get("minimumEnergy"), skin, "small")
            )
        );
        addFullLabelRow(
            new Label(strings.get("lightEnergy"), skin, "small")
        );
        addFullLabelRow(
            new Label(strings.get("darkEnergy"), skin, "small")
        );
        addFullLabelRow(
            new Label(strings.get("natureEnergy"), skin, "small")
        );
    }
}
