/*
 * Shows a mount template as a details panel. The rows are the localized name, an ivory
 * description, a premium key/value row and, only when one exists, an ivory advantage description.
 * All text is localized into the language from the label factory.
 */
package ui.details;

import app.proto.PetData;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.concurrent.Callable;

import app.battle.PremiumKeyValueRow;
import app.client.ActorTint;
import app.client.GameSettings;
import app.client.ItemText;
import app.assets.Assets;
import app.util.LocalizedStrings;

public class MountDetails
    extends DetailsTable<PetData.MountTemplate> {
    public MountDetails(
        Assets context, GameSettings resources,
        Callable<PetData.MountTemplate> source
    ) {
        super(context, resources, source);
    }

    @Override
    void fillContent(PetData.MountTemplate value) {
        var strings = new LocalizedStrings(context, "MountDetails");
        var skin = context.getSkin();
        var language = labelFactory.getLanguage();
        var name =
            new Label(
                ItemText.localize(language, value.getName()),
                skin, "small"
            );

        name.setName("nameLabel");
        addFullLabelRow(name);

        var description =
            new Label(
                ItemText.localize(
                    language,
                    value.getDescriptionKey()
                ),
                skin, "small"
            );

        description.setName("descriptionLabel");
        addFullLabelRow(ActorTint.tintIvory(description));

        // PremiumKeyValueRow builds both the key and the value label. It is set from the
        // template's premium value before its labels are added as one row.
        var premium =
            new PremiumKeyValueRow(context);
        premium.setPremium(value.getPremium());
        addLabelRow(premium.getKeyLabel(), premium.getValueLabel());

        var advantage =
            ItemText.localize(
                language,
                value.getAdvantageKey()
            );

        // When the advantage text is empty, the panel ends with the premium row and no advantage
        // row is added.
        if (advantage.isEmpty())
            return;

        var advantageLabel =
            new Label(advantage, skin, "small");

        advantageLabel.setName("advantageDescriptionLabel");
        addFullLabelRow(ActorTint.tintIvory(advantageLabel));
    }
}
