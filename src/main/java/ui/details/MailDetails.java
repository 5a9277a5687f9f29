/*
 * Builds the tooltip rows for one mail entry. fillContent adds three label rows, sender, subject
 * and time, each with a heading from the MailDetails string set.
 */
package ui.details;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.util.concurrent.Callable;

import app.assets.Assets;
import app.client.GameSettings;
import app.data.GameData;
import app.proto.CaptchaProto.MailEntry;
import app.util.Clock;
import app.util.DateFormatter;
import app.util.LocalizedStrings;
import app.world.GameWorld;

/**
 * Tooltip for a mail of the mail history: its sender, subject and time.
 */
public class MailDetails extends ContextDetailsTable<MailEntry> {
	/**
	 * The clock is used only for its time zone, which the timestamp is formatted in.
	 */
	private final Clock clock = new Clock();

	public MailDetails(GameWorld game, Assets context, GameData session, GameSettings labelFactory, Callable<MailEntry> loader) {
		super(game, context, session, labelFactory, loader);
	}

	@Override
	void fillContent(MailEntry mail) {
		Skin skin = context.getSkin();
		LocalizedStrings strings = new LocalizedStrings(context, "MailDetails");

		Label senderLabel = new Label(mail.getSender(), skin, "small");
		// Naming the value labels lets them be found by name with findActor.
		senderLabel.setName("senderLabel");
		addLabelRow(new Label(strings.get("sender"), skin, "small"), senderLabel);

		Label subjectLabel = new Label(mail.getSubject(), skin, "small");
		subjectLabel.setName("subjectLabel");
		addLabelRow(new Label(strings.get("subject"), skin, "small"), subjectLabel);

		// The raw timestamp becomes readable text only here, through DateFormatter and the clock's
		// zone.
		Label timeLabel = new Label(DateFormatter.format(mail.getTimestamp(), clock.getTimeZone()), skin, "small");
		timeLabel.setName("timeLabel");
		addLabelRow(new Label(strings.get("time"), skin, "small"), timeLabel);
	}
}
