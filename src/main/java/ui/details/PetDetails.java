/*
 * Shows a catalogue pet definition. The localized name and description and the base and per-level
 * health are written through PetDetailsSection, with an optional hold note at the end.
 */
package ui.details;

import app.world.GameWorld;

import java.util.concurrent.Callable;

import app.util.Language;
import app.data.PetCatalog;
import app.client.GameSettings;
import app.client.ItemText;
import app.assets.Assets;
import app.data.GameData;

public class PetDetails
    extends ContextDetailsTable<PetCatalog.PetDefinition> {
    /**
     * Whether the hold note is added after the stats.
     */
    private final boolean showHold;

    /**
     * Shows the hold note by default.
     */
    public PetDetails(
        GameWorld game, Assets context, GameData gameContext,
        GameSettings gameSettings, Callable<PetCatalog.PetDefinition> source
    ) {
        this(
            game, context, gameContext, gameSettings, source, true
        );
    }

    public PetDetails(
        GameWorld game, Assets context, GameData gameContext,
        GameSettings gameSettings, Callable<PetCatalog.PetDefinition> source,
        boolean showHold
    ) {
        super(game, context, gameContext, gameSettings, source);
        this.showHold = showHold;
    }

    @Override
    void fillContent(PetCatalog.PetDefinition value) {
        var assistant =
            new PetDetailsSection(this, context, labelFactory);
        Language language = labelFactory.getLanguage();

        assistant.addStats(
            ItemText.localize(language, value.getName()),
            ItemText.localize(language, value.getDescriptionKey()),
            value.getHealthBase(),
            value.getHealthPerLevel()
        );

        // With showHold false, the panel ends after the per-level health row.
        if (showHold)
            assistant.addHoldLabel();
    }
}
