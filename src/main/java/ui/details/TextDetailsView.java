/*
 * Shows an NPC dialog option's text as one full-width label. Before display, the text is passed
 * through PlayerNameReplacer.replacePlayerName together with the inherited game reference and the
 * assets.
 */
package ui.details;

import app.ui.PlayerNameReplacer;

import app.world.GameWorld;

import app.client.GameSettings;
import app.world.WorldProto.World.NpcDialog.NpcDialogOption;
import app.data.GameData;
import app.assets.Assets;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.concurrent.Callable;

public class TextDetailsView extends ContextDetailsTable<NpcDialogOption> {
    public TextDetailsView(GameWorld session, Assets labelFactory, GameData player, GameSettings applicationSettings, Callable<NpcDialogOption> uiCallable) {
        super(session, labelFactory, player, applicationSettings, uiCallable);
    }

    @Override
    void fillContent(NpcDialogOption text) {
        String textValue = PlayerNameReplacer.replacePlayerName(text
                .getText(), this.game, this.labelFactory);
        Label textLabel = new Label(textValue, this.context.getSkin(), "small");
        // Named label so tests or other code can find it by actor name.
        textLabel.setName("label");
        addFullLabelRow(textLabel);
    }
}
