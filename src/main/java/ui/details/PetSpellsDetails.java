/*
 * Lists a pet's spells. fillContent adds an ivory "spells" header, then two rows per spell in list
 * order: an icon next to the localized, wrapped spell name, and a level row.
 */
package ui.details;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.concurrent.Callable;

import app.client.ActorTint;
import app.client.GameSettings;
import app.client.ItemText;
import app.widgets.ActorWrapper;
import app.data.PetCatalog;
import app.util.LocalizedStrings;
import app.assets.Assets;

public class PetSpellsDetails
    extends DetailsTable<PetCatalog.PetDefinition> {
    public PetSpellsDetails(
        Assets context, GameSettings resources,
        Callable<PetCatalog.PetDefinition> source
    ) {
        super(context, resources, source, 483.2F);
    }

    /**
     * Each call appends two rows: the spell icon with its name, then the labeled required level.
     */
    private void addSpell(
        PetCatalog.PetDefinition.PetSpell spell,
        LocalizedStrings strings
    ) {
        var skin = context.getSkin();
        var description =
            new Label(
                ItemText.localize(
                    labelFactory.getLanguage(),
                    spell.getNameKey()
                ), skin, "small"
            );

        description.setName("spellDescriptionLabel");

        var wrappedDescription =
            ActorWrapper.wrap(description, 16, 16);

        addRow(new Image(skin.getRegion("icon_spell")), wrappedDescription);

        var level =
            new Label(Integer.toString(spell.getLevel()), skin, "small");

        level.setName("spellLevelLabel");
        addLabelRow(
            new Label(strings.get("spellLevel"), skin, "small"),
            level
        );
    }

    @Override
    void fillContent(PetCatalog.PetDefinition value) {
        var skin = context.getSkin();
        var strings = new LocalizedStrings(context, "PetSpellsDetails");
        var spells = new Label(strings.get("spells"), skin, "small");

        // The header row is added with a height of 0.
        addFullLabelRowWithHeight(
            ActorTint.tintIvory(spells),
            0.0F
        );

        // A pet with no spells shows only the header.
        for (var spell : value.getSpellsList())
            addSpell(spell, strings);
    }
}
