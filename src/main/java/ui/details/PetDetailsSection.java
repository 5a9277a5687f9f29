/*
 * Helper that writes shared pet rows into an owning DetailsTable. Callers use it in sequence:
 * addStats first, then addLevel and addHoldLabel as needed. Each row is appended to the owner in
 * call order. Every method creates its own LocalizedStrings for the "PetDetails" keys.
 */
package ui.details;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import app.client.ActorTint;
import app.client.CoinMath;
import app.client.GameSettings;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.assets.Assets;

public class PetDetailsSection {
    private final DetailsTable<?> owner;
    private final Assets context;
    private final GameSettings resources;

    PetDetailsSection(
        DetailsTable<?> panel, Assets context, GameSettings resources
    ) {
        this.owner = panel;
        this.context = context;
        this.resources = resources;
    }

    /**
     * Adds four rows in this order: name, ivory description, base health and health per level. The
     * two health numbers pass through Formatter.formatNumber.
     */
    public void addStats(
        String name, String description,
        int healthBase, int healthPerLevel
    ) {
        var strings = new LocalizedStrings(context, "PetDetails");
        var skin = context.getSkin();
        var title = new Label(name, skin, "small");

        title.setName("nameLabel");
        owner.addFullLabelRow(title);

        var descriptor =
            new Label(description, skin, "small");

        descriptor.setName("descriptionLabel");
        owner.addFullLabelRow(ActorTint.tintIvory(descriptor));

        var baseHealth =
            new Label(
                Formatter.formatNumber(healthBase),
                skin, "small"
            );

        baseHealth.setName("healthBaseLabel");
        owner.addLabelRow(
            new Label(
                strings.get("healthBase"), skin, "small"
            ),
            baseHealth
        );

        var levelHealth =
            new Label(
                Formatter.formatNumber(healthPerLevel),
                skin, "small"
            );

        levelHealth.setName("healthPerLevelLabel");
        owner.addLabelRow(
            new Label(
                strings.get("healthPerLevel"), skin, "small"
            ),
            levelHealth
        );
    }

    /**
     * Adds the localized hold note as a full-width ivory row.
     */
    public void addHoldLabel() {
        var strings = new LocalizedStrings(context, "PetDetails");
        var label =
            new Label(strings.get("hold"), context.getSkin(), "small");

        label.setName("holdLabel");

        owner.addFullLabelRow(ActorTint.tintIvory(label));
    }

    /**
     * Works out the level from total experience, then the experience already earned inside that
     * level and the amount that level needs.
     */
    public void addLevel(long experience) {
        Skin skin = context.getSkin();
        LocalizedStrings strings = new LocalizedStrings(context, "PetDetails");
        int level = CoinMath.levelOf(experience);
        long progress =
            CoinMath.expInLevel(experience, level);
        // If a level needs zero experience, the share is 0 rather than a division by zero.
        long target = CoinMath.expForLevel(level);
        // Share of the current level already reached, shown as a percentage.
        float percent = target == 0L ? .0f : (float) progress / (float) target;
        // For example, level 12 with 250 of 1000 experience gives a share of 0.25 and the text "12
        // (25.00%)".
        Label value =
            new Label(
                Formatter.format(
                    "%s (%.2f%%)",
                    level, percent * 100.0f
                ), skin, "small"
            );

        value.setName("levelLabel");
        owner.addLabelRow(
            new Label(strings.get("level"), skin, "small"),
            value
        );
    }
}
