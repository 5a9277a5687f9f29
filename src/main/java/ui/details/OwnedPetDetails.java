/*
 * Shows a pet the player owns, taken from a bag slot. The species definition is looked up by the
 * slot's type id. Base stats come from that definition, while the name, level, experience and max
 * health come from the slot. Shared rows go through PetDetailsSection writing into this table; the
 * max-health row and the hold note are added here.
 */
package ui.details;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.client.CoinMath;
import app.client.GameSettings;
import app.client.ItemText;
import app.client.PetStatCalculator;
import app.proto.Storage.Bags.BagSlot;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.assets.Assets;
import app.data.GameData;

import java.util.concurrent.Callable;

public class OwnedPetDetails
    extends DetailsTable<BagSlot> {
    /**
     * Used to look up the pet definition for the slot's type id.
     */
    private final GameData gameData;

    public OwnedPetDetails(
        Assets context, GameData gameData,
        GameSettings resources, Callable<BagSlot> source
    ) {
        super(context, resources, source);
        this.gameData = gameData;
    }

    // Prefers the custom name given to the pet, falling back to its species name.
    private String petName(BagSlot slot) {
        var record =
            gameData.definitions()
                .getPets()
                .get(slot.getTypeId());

        String name = ItemText.localize(
            labelFactory.getLanguage(), record.getName()
        );

        return slot.getName().isEmpty() ? name : slot.getName();
    }

    @Override
    void fillContent(BagSlot slot) {
        // labelFactory is passed as the section's GameSettings.
        var assistant =
            new PetDetailsSection(this, context, labelFactory);

        var definition =
            gameData.definitions()
                .getPets()
                .get(slot.getTypeId());

        String summary =
            ItemText.localize(
                labelFactory.getLanguage(),
                definition.getDescriptionKey()
            );

        // Base and per-level health are the species values, not the owned pet's figures. The pet's
        // own total appears in the max-health row.
        assistant.addStats(
            petName(slot), summary,
            definition.getHealthBase(),
            definition.getHealthPerLevel()
        );
        assistant.addLevel(slot.getExperience());

        // The level is worked out with the same CoinMath.levelOf call that addLevel uses, so the
        // max health matches the level shown.
        int level = CoinMath.levelOf(slot.getExperience());
        // Max health depends on the definition, the level and the slot's bonus.
        int health =
            PetStatCalculator.calculate(
                definition, level, slot.getBonus()
            );
        var skin = context.getSkin();
        var strings =
            new LocalizedStrings(context, "OwnedPetDetails");

        Label value = new Label(Formatter.formatNumber(health), skin, "small");
        value.setName("maxHealthLabel");

        addLabelRow(new Label(strings.get("maxHealth"), skin, "small"), value);
        // The hold note is added last, so it always follows the max-health row.
        assistant.addHoldLabel();
    }
}
