/*
 * Shows a storyline stage as two full-width rows: a fixed localized storyline heading, then the
 * stage title localized into the asset language.
 */
package ui.details;

import app.util.LocalizedStrings;

import app.client.GameSettings;
import app.client.ItemText;
import app.data.GameData;
import app.assets.Assets;
import app.world.GameWorld;

import app.data.Tiles.QuestDefinition.QuestStage;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.util.concurrent.Callable;

public class StorylineStageDetailsView extends ContextDetailsTable<QuestStage> {
    public StorylineStageDetailsView(GameWorld session, Assets labelFactory, GameData player, GameSettings applicationSettings, Callable<QuestStage> uiCallable) {
        super(session, labelFactory, player, applicationSettings, uiCallable);
    }

    @Override
    void fillContent(QuestStage stage) {
        Skin skin = this.context.getSkin();
        LocalizedStrings strings = new LocalizedStrings(this.context, "StorylineStageDetails");
        // The heading text is the same for every stage and its label is left unnamed, unlike the
        // title below.
        Label titleValueLabel = new Label(strings.get("storyline"), skin, "small");
        addFullLabelRow(titleValueLabel);
        // The title is localized with the language from the assets, not through the
        // StorylineStageDetails strings table used for the heading.
        String stageTitle = ItemText.localize(this.labelFactory.getLanguage(), stage.getTitle());
        Label titleLabel = new Label(stageTitle, this.context.getSkin(), "small");
        titleLabel.setName("titleLabel");
        addFullLabelRow(titleLabel);
    }
}
