/*
 * Fills a tooltip for one flagged entry. It shows the entry's kind as an ivory-tinted title, then
 * one group of rows per combat effect: source, value and, for timed effects, the remaining time.
 * Effect rows are built by addFlagEntry, which compares each effect's expiry with the entry's
 * current time in seconds and drops timed effects that have already run out.
 */
package ui.details;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import app.entity.FlaggedEntry;
import app.combat.CombatModel.CombatInfo;
import app.world.GameWorld;
import app.data.GameData;
import app.util.LocalizedStrings;
import app.util.Formatter;
import app.client.ActorTint;
import app.util.DateFormatter;
import app.client.GameSettings;
import app.client.ProtoTypeLabelLoader;
import app.assets.Assets;

public class FlagDetails extends ContextDetailsTable<FlaggedEntry> {
	public FlagDetails(GameWorld game, Assets context, GameData session, GameSettings labelFactory, Callable<FlaggedEntry> loader) {
		super(game, context, session, labelFactory, loader);
	}

	private void addFlagEntry(FlaggedEntry flagInfo, CombatInfo.Effect combatInfo, ProtoTypeLabelLoader typeLabelLoader, LocalizedStrings localizedStrings) {
		// Remaining seconds are the expiry converted from milliseconds to whole seconds
		// (truncated) minus the entry's current seconds. For example, an expiry of 90,500 ms at
		// current second 60 gives 90 - 60 = 30.
		long remaining = TimeUnit.MILLISECONDS.toSeconds(combatInfo.getExpiresAtMillis()) - flagInfo.getCurrentSeconds();
		// Expired timed entries are skipped
		if (combatInfo.getTimed() && remaining <= 0) {
			// A skipped effect adds no rows at all, not even source or value.
			return;
		}
		Skin skin = context.getSkin();

		Label sourceValueLabel = new Label(typeLabelLoader.getLabel(combatInfo.getSource()), skin, "small");
		sourceValueLabel.setName("sourceLabel");
		addLabelRow(new Label(localizedStrings.get("source"), skin, "small"), sourceValueLabel);

		Label valueLabel = new Label(Formatter.format(combatInfo.getValue()), skin, "small");
		valueLabel.setName("valueLabel");
		addLabelRow(new Label(localizedStrings.get("value"), skin, "small"), valueLabel);
		// Untimed effects end here with only source and value. Any timed effect reaching the next
		// step has a positive remaining time.
		if (!combatInfo.getTimed()) {
			return;
		}

		String remainingText = DateFormatter.formatDuration(remaining, context);
		Label remainingTimeValueLabel = new Label(remainingText, skin, "small");
		remainingTimeValueLabel.setName("remainingTimeLabel");
		addLabelRow(new Label(localizedStrings.get("remainingTime"), skin, "small"), remainingTimeValueLabel);
	}

	@Override
	void fillContent(FlaggedEntry flaggedEntry) {
		Skin skin = context.getSkin();
		LocalizedStrings localizedStrings = new LocalizedStrings(context, "FlagDetails");
		ProtoTypeLabelLoader typeLabelLoader = new ProtoTypeLabelLoader(context, "Flag");

		// The title label is made with a loader built for the "Flag" group, which is also passed
		// on to label each effect's source.
		Label titleLabel = ActorTint.tintIvory(new Label(typeLabelLoader.getLabel(flaggedEntry.getKind()), skin, "small"));
		titleLabel.setName("nameLabel");
		addFullLabelRow(titleLabel);
		// Effects are shown in list order, and each adds its own rows under the title.
		for (CombatInfo.Effect combatInfo : flaggedEntry.getCombatInfo().getEffectsList()) {
			addFlagEntry(flaggedEntry, combatInfo, typeLabelLoader, localizedStrings);
		}
	}
}
