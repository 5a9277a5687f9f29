/*
 * Fills a tooltip describing one character from a loaded CharacterInfo. Rows always appear in this
 * order: name, level, vocation, server (only when set), original server (only when non-empty), and
 * a full-width name-locked notice (only when locked). Level is derived from experience, not read
 * directly. The vocation number is turned into text through the hero class enum and a label
 * loader.
 */
package ui.details;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.util.concurrent.Callable;

import app.proto.PaymentTypeInfo.CharacterInfo;
import app.util.Formatter;
import app.util.AdminResponseText;
import app.util.LocalizedStrings;
import app.client.ActorTint;
import app.client.CoinMath;
import app.client.GameSettings;
import app.client.ProtoTypeLabelLoader;
import app.assets.Assets;

public class CharacterDetails extends DetailsTable<CharacterInfo> {
	public CharacterDetails(Assets context, GameSettings labelFactory, Callable<CharacterInfo> loader) {
		super(context, labelFactory, loader);
	}

	/**
	 * Builds a value of the form server + " (" + mode + ")", where mode is the localized "openPvp"
	 * or "optionalPvp" text chosen by the openPvp flag. For example, server "Alpha" with open PvP
	 * shows "Alpha (" plus the open-PvP text plus ")".
	 */
	private void addServerRow(CharacterInfo characterInfo) {
		Skin skin = context.getSkin();
		LocalizedStrings localizedStrings = new LocalizedStrings(context, "CharacterDetails");
		String pvpMode = localizedStrings.get(characterInfo.getOpenPvp()
			? "openPvp"
			: "optionalPvp");
		String serverString = characterInfo.getServer() + " (" + pvpMode + ")";
		Label serverValueLabel = new Label(serverString, skin, "small");
		serverValueLabel.setName("serverLabel");
		addLabelRow(new Label(localizedStrings.get("server"), skin, "small"), serverValueLabel);
	}

	@Override
	void fillContent(CharacterInfo characterInfo) {
		Skin skin = context.getSkin();
		LocalizedStrings localizedStrings = new LocalizedStrings(context, "CharacterDetails");
		AdminResponseText typeLabelLoader = new ProtoTypeLabelLoader(context);

		// Long names use the smaller font style
		String style = characterInfo.getName().length() > 15
			? "tiny"
			: "small";
		// The chosen style applies only to the value label; the row caption always stays "small".
		// For example, a 16-character name gets "tiny", and a 15-character name keeps "small".
		Label nameValueLabel = new Label(characterInfo.getName(), skin, style);
		nameValueLabel.setName("nameLabel");
		addLabelRow(new Label(localizedStrings.get("name"), skin, "small"), nameValueLabel);

		// The displayed level is computed from total experience by CoinMath.levelOf rather than
		// taken from a stored level field.
		int displayedLevel = CoinMath.levelOf(characterInfo.getExperience());
		Label levelValueLabel = new Label(Formatter.format(displayedLevel), skin, "small");
		levelValueLabel.setName("levelLabel");
		addLabelRow(new Label(localizedStrings.get("level"), skin, "small"), levelValueLabel);

		// HeroClass.forNumber is the protobuf enum lookup and returns null for a number the enum
		// does not define. That result is passed straight to the label loader.
		Label vocationValueLabel = new Label(typeLabelLoader.getLabel(game.hero.HeroProto.Hero.HeroClass.forNumber(characterInfo.getVocation())), skin, "small");
		vocationValueLabel.setName("vocationLabel");
		addLabelRow(new Label(localizedStrings.get("vocation"), skin, "small"), vocationValueLabel);


		// hasServer checks field presence, so an unset server produces no row at all, not an empty
		// one.
		if (characterInfo.hasServer()) {
			addServerRow(characterInfo);
		}

		// An empty original-server string is treated as "none", and the row is skipped.
		boolean hasOriginalServerName = !characterInfo.getOriginalServer().isEmpty();
		if (hasOriginalServerName) {
			Label originalServerValueLabel = new Label(characterInfo.getOriginalServer(), skin, "small");
			originalServerValueLabel.setName("originalServerLabel");
			addLabelRow(new Label(localizedStrings.get("originalServer"), skin, "small"), originalServerValueLabel);
		}

		boolean nameLocked = characterInfo.getNameLocked();
		// A locked name adds a wine-tinted, full-width notice as the final row, with no caption
		// column.
		if (nameLocked) {
			Label nameLockedValueLabel = ActorTint.tintWine(new Label(localizedStrings.get("nameLocked"), skin, "small"));
			nameLockedValueLabel.setName("nameLockedLabel");
			addFullLabelRow(nameLockedValueLabel);
		}
	}
}
