/*
 * Fills a details table for a spell from a SpellPair. The SpellInfo supplies the name,
 * description, vocations, required level, health and mana costs, and the passive flag. The
 * PlayerProfile, which may be null, is compared with the required level. Rows follow that order;
 * description, vocation, health and mana appear only when non-empty or positive, and a wine-tinted
 * levelLow warning comes last when the profile's level is too low.
 */
package ui.details;

import app.util.Formatter;
import app.util.Language;
import app.util.LocalizedStrings;

import app.client.ActorTint;
import app.client.GameSettings;
import app.client.ItemText;
import app.client.ProtoTypeLabelLoader;

import app.entity.PlayerProfile;
import game.hero.HeroProto.Hero.HeroClass;
import app.data.GameDataProto.SpellInfo;
import app.assets.Assets;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.util.concurrent.Callable;

public class SpellDetailsView extends DetailsTable<SpellPair> {
    public SpellDetailsView(Assets labelFactory, GameSettings applicationSettings, Callable<SpellPair> uiCallable) {
        super(labelFactory, applicationSettings, uiCallable);
    }

    @Override
    void fillContent(SpellPair spellAndSpellData) {
        Skin skin = this.context.getSkin();
        LocalizedStrings strings = new LocalizedStrings(this.context, "SpellDetails");
        // Resolves the display label for each hero class in the vocation row.
        ProtoTypeLabelLoader protoTypeLoader = new ProtoTypeLabelLoader(this.context);
        Language language = this.labelFactory.getLanguage();
        SpellInfo spellData = spellAndSpellData.getSpellData();
        String text = ItemText.localize(language, spellData.getName());
        Label nameLabel = new Label(text, skin, "small");
        nameLabel.setName("nameLabel");
        addFullLabelRow(nameLabel);
        String description = ItemText.localize(language, spellData.getDescription());
        // An empty localized description is skipped rather than shown as a blank row.
        if (!description.isEmpty()) {
            Label descriptionLabel = new Label(description, skin, "small");
            descriptionLabel = ActorTint.tintIvory(descriptionLabel);
            descriptionLabel.setName("descriptionLabel");
            addFullLabelRow(descriptionLabel);
        }
        if (!spellData.getVocationsList().isEmpty()) {
            // Vocations are stored as numbers, converted with HeroClass.forNumber, labelled, and
            // joined by Formatter.join into a single text.
            String vocationText = Formatter.join(spellData.getVocationsList(), v -> protoTypeLoader.getLabel(HeroClass.forNumber(v)));
            Label vocationLabel = new Label(vocationText, skin, "small");
            vocationLabel.setName("vocationLabel");
            addLabelRow(new Label(strings.get("vocation"), skin, "small"), vocationLabel);
        }
        // The required level row is always shown, even when the requirement is 0.
        String levelText = Formatter.formatNumber(spellData.getRequiredLevel()).toString();
        Label levelLabel = new Label(levelText, skin, "small");
        levelLabel.setName("levelLabel");
        addLabelRow(new Label(strings.get("level"), skin, "small"), levelLabel);
        // Zero costs hide their rows; a spell costing 20 mana and 0 health shows only the mana
        // row.
        if (spellData.getHealthCost() > 0) {
            String healthText = Formatter.formatNumber(spellData.getHealthCost()).toString();
            Label healthLabel = new Label(healthText, skin, "small");
            healthLabel.setName("healthLabel");
            addLabelRow(new Label(strings.get("health"), skin, "small"), healthLabel);
        }
        if (spellData.getManaCost() > 0) {
            String manaText = Formatter.formatNumber(spellData.getManaCost()).toString();
            Label manaLabel = new Label(manaText, skin, "small");
            manaLabel.setName("manaLabel");
            addLabelRow(new Label(strings.get("mana"), skin, "small"), manaLabel);
        }
        // Passive is always shown, as the localized yes or no text.
        String passiveTranslationKey = spellData.getPassive() ? "yes" : "no";
        String passiveText = strings.get(passiveTranslationKey);
        Label passiveLabel = new Label(passiveText, skin, "small");
        passiveLabel.setName("passiveLabel");
        addLabelRow(new Label(strings.get("passive"), skin, "small"), passiveLabel);
        PlayerProfile spell = spellAndSpellData.getSpell();
        // A null profile skips the check. Otherwise, level 8 against a requirement of 10 shows
        // levelLow, while level 10 does not.
        if (spell != null && spell.getLevel() < spellData.getRequiredLevel()) {
            Label levelLowLabel = new Label(strings.get("levelLow"), skin, "small");
            levelLowLabel = ActorTint.tintWine(levelLowLabel);
            levelLowLabel.setName("levelLowLabel");
            addFullLabelRow(levelLowLabel);
        }
    }
}
