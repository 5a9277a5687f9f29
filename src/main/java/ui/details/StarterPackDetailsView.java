/*
 * Shows one starter pack offer as a single full-width label built by PackDescriptionBuilder.
 * StarterPackUtil extracts two things from the offer: the key used to look up the pack in the
 * session's starter pack definitions, and the entry passed alongside it. The game, context and
 * session values are inherited from ContextDetailsTable.
 */
package ui.details;

import app.battle.PackDescriptionBuilder;

import app.world.GameWorld;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.client.GameSettings;
import app.client.StarterPackUtil;
import app.data.GameData;
import app.assets.Assets;

import game.hero.StarterPackProto.Offer.PackEntry;

import java.util.concurrent.Callable;

public class StarterPackDetailsView extends ContextDetailsTable<PackEntry> {
    public StarterPackDetailsView(GameWorld session, Assets labelFactory, GameData player, GameSettings applicationSettings, Callable<PackEntry> uiCallable) {
        super(session, labelFactory, player, applicationSettings, uiCallable);
    }

    @Override
    void fillContent(PackEntry ofer) {
        PackDescriptionBuilder builder = new PackDescriptionBuilder(this.game, this.context, this.labelFactory, this.session);
        // Both arguments come from the same offer, so the definition and the entry describe the
        // same pack.
        Label label = builder.buildDescription(this.session.definitions().getStarterPacks().get(StarterPackUtil.getEffect(ofer)), StarterPackUtil.getEffectEntry(ofer));
        label.setName("starterPackLabel");
        addFullLabelRow(label);
    }
}
