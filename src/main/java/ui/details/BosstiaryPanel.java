/*
 * Shows one boss entry as a details panel. The base table gets the entry from the source callable
 * and passes it to fillContent. fillContent translates the entry's description into the current
 * language and adds it as one full-width label row.
 */
package ui.details;

import quests.QuestData;

import app.world.GameWorld;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.concurrent.Callable;

import app.assets.Assets;
import app.data.GameData;
import app.client.GameSettings;
import app.client.ItemText;

public class BosstiaryPanel
    extends ContextDetailsTable<QuestData.BossEntry> {
    public BosstiaryPanel(
        GameWorld game, Assets context, GameData gameContext,
        GameSettings gameSettings, Callable<QuestData.BossEntry> source
    ) {
        super(game, context, gameContext, gameSettings, source);
    }

    @Override
    void fillContent(QuestData.BossEntry value) {
        String readable =
            ItemText.localize(
                labelFactory.getLanguage(),
                value.getDescription()
            );
        Label label =
            new Label(readable, context.getSkin(), "small");

        // The name lets scene2d's Group.findActor find this label in the actor tree.
        label.setName("descriptionLabel");
        addFullLabelRow(label);
    }
}
