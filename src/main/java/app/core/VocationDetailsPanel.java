/*
 * A Table that setVocation rebuilds from scratch for a hero class. The top row holds colored
 * strength and weakness texts from the VocationDetails strings, followed by a separator, then the
 * portrait beside seven stat rows. Each stat row pairs a localized name, a bar filled to rating/3
 * and an icon. Ratings come from per-stat switches that give each listed class a value from 1 to
 * 3; a class not listed gets 0, which shows an empty white bar.
 */
package app.core;

import app.assets.TextureCatalog;

import app.assets.Assets;

import app.ui.DoubleProgressBar;

import app.ui3.AnimatedSlider;
import app.ui3.RegionImage;
import app.ui3.Separator;

import app.util.BoostNames;
import app.util.Colors2;
import app.util.Formatter;
import app.util.LocalizedStrings;

import app.widgets.ActorWrapper;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import game.hero.HeroProto;

/**
 * Reusable UI widget showing a vocation's description, stat ratings, and portrait.
 */
public class VocationDetailsPanel extends Table {
	private final Assets assets;

	public VocationDetailsPanel(Assets assets) {
		this.assets = assets;
	}

	/**
	 * Builds one row: the localized name right-aligned in a cell of preferred width 100, the bar
	 * taking the remaining width, then the skin region icon_<icon>, so defense uses icon_armor.
	 */
	private Table createStatRow(String key, String icon, int rating) {
		LocalizedStrings strings = new LocalizedStrings(assets, "VocationDetails");
		Skin skin = assets.getSkin();
		Label statName = new Label(strings.get(key), assets.getSkin(), "tiny");
		Table statRow = new Table();
		statRow.add(ActorWrapper.wrap(statName, 16)).right().prefWidth(100);
		statRow.add(createStarBar(rating)).growX().padLeft(4);
		statRow.add(new Image(skin.getRegion("icon_" + icon))).padLeft(4);
		return statRow;
	}

	/**
	 * Maps ratings to colors: 1 is negative, 2 is a light green, 3 is positive, and any other
	 * value, including 0, is white.
	 */
	private Color statColor(int rating) {
		if (rating == 1) return Colors2.NEGATIVE;
		else if (rating == 2) return Color.valueOf("c5e1a5ff");
		else if (rating == 3) return Colors2.POSITIVE;
		return Color.WHITE;
	}

	/**
	 * Ratings are fixed per class. This switch, like the other rating switches, has no default, so
	 * any class outside these five falls through to 0.
	 */
	private int damageRating(HeroProto.Hero.HeroClass vocation) {
		switch (vocation) {
			case ALCHEMIST:
			case BERSERKER:
			case HUNTER:
				return 2;
			case MAGE:
				return 3;
			case WARRIOR:
				return 1;
		}
		return 0;
	}

	private int defenseRating(HeroProto.Hero.HeroClass vocation) {
		switch (vocation) {
			case ALCHEMIST:
			case MAGE:
			case HUNTER:
				return 1;
			case BERSERKER:
				return 2;
			case WARRIOR:
				return 3;
		}
		return 0;
	}

	private int groupRating(HeroProto.Hero.HeroClass vocation) {
		switch (vocation) {
			case ALCHEMIST:
			case WARRIOR:
				return 3;
			case MAGE:
			case HUNTER:
				return 2;
			case BERSERKER:
				return 1;
		}
		return 0;
	}

	private int healthRating(HeroProto.Hero.HeroClass vocation) {
		switch (vocation) {
			case ALCHEMIST:
			case MAGE:
				return 1;
			case BERSERKER:
			case HUNTER:
				return 2;
			case WARRIOR:
				return 3;
		}
		return 0;
	}

	private int magicRating(HeroProto.Hero.HeroClass vocation) {
		switch (vocation) {
			case ALCHEMIST:
			case MAGE:
				return 3;
			case BERSERKER:
			case HUNTER:
				return 2;
			case WARRIOR:
				return 1;
		}
		return 0;
	}

	/**
	 * Progress is the rating divided by 3, so 2 gives about 0.667. The animate duration is set to
	 * zero so the fill appears at once instead of sliding in.
	 */
	private DoubleProgressBar createStarBar(int rating) {
		Skin skin = assets.getSkin();
		DoubleProgressBar starBar = new DoubleProgressBar(skin, "smallTransparentHorizontalWhite", 2);
		AnimatedSlider filling = starBar.getActor();
		filling.setColor(statColor(rating));
		filling.setAnimateDuration(0f);
		starBar.setProgress(rating / 3f);
		return starBar;
	}

	private int rangeRating(HeroProto.Hero.HeroClass vocation) {
		switch (vocation) {
			case ALCHEMIST:
			case MAGE:
				return 2;
			case BERSERKER:
			case WARRIOR:
				return 1;
			case HUNTER:
				return 3;
		}
		return 0;
	}

	private int soloRating(HeroProto.Hero.HeroClass vocation) {
		switch (vocation) {
			case ALCHEMIST:
				return 1;
			case MAGE:
			case HUNTER:
			case WARRIOR:
				return 2;
			case BERSERKER:
				return 3;
		}
		return 0;
	}

	private RegionImage createPortrait(HeroProto.Hero.HeroClass vocation) {
		// Collects one texture region per frame id that TextureCatalog lists for the class, and
		// hands them to RegionImage together with 0.07.
		Array<TextureRegion> regions = new Array<>();
		for (String frameID : TextureCatalog.texturesFor(vocation)) {
			regions.add(new TextureRegion(assets.get(frameID, Texture.class)));
		}
		float number = 0.07f;
		return new RegionImage(regions, number);
	}

	public void setVocation(HeroProto.Hero.HeroClass vocation) {
		// Clearing first lets setVocation be called again for another class without stacking old
		// rows.
		clearChildren();
		// Description keys are keyOf's result followed by StrengthDescription or
		// WeaknessDescription.
		String vocationName = BoostNames.keyOf(vocation);
		String strengthKey = vocationName + "StrengthDescription";
		String weaknessKey = vocationName + "WeaknessDescription";
		LocalizedStrings strings = new LocalizedStrings(assets, "VocationDetails");
		Skin skin = assets.getSkin();
		String strengthTitle = Colors2.POSITIVE.toString();
		String strengthDescription = strings.get(strengthKey);
		String fullStrengthText = Formatter.format(
				"[#%s]%s[] %s",
				strengthTitle, strings.get("strength"), strengthDescription
		);
		Label strengthLabel = ActorWrapper.wrap(new Label(fullStrengthText, skin, "smallRichText"));
		String weaknessTitle = Colors2.NEGATIVE.toString();
		String weaknessDescription = strings.get(weaknessKey);
		String fullWeaknessText = Formatter.format(
				"[#%s]%s[] %s",
				weaknessTitle, strings.get("weakness"), weaknessDescription
		);
		Label weaknessLabel = ActorWrapper.wrap(new Label(fullWeaknessText, skin, "smallRichText"));
		Table strengthCell = new Table();
		// Both text cells have a preferred width of 604 and sit side by side, top-aligned, with 4
		// of padding between them.
		strengthCell.add(strengthLabel).prefWidth(604).row();
		Table weaknessCell = new Table();
		weaknessCell.add(weaknessLabel).prefWidth(604).row();
		Table topCell = new Table();
		topCell.add(strengthCell).padRight(4).top();
		topCell.add(weaknessCell).top();
		Table statTable = new Table();
		statTable.defaults().growX();
		// Row order is fixed: health, magic, damage, defense, range, solo, group, each with its
		// own icon name.
		statTable.add(createStatRow("health", "friend", healthRating(vocation))).row();
		statTable.add(createStatRow("magic", "magic", magicRating(vocation))).row();
		statTable.add(createStatRow("damage", "attack", damageRating(vocation))).row();
		statTable.add(createStatRow("defense", "armor", defenseRating(vocation))).row();
		statTable.add(createStatRow("range", "range", rangeRating(vocation))).row();
		statTable.add(createStatRow("solo", "solo", soloRating(vocation))).row();
		statTable.add(createStatRow("group", "group", groupRating(vocation))).row();
		Table statCell = new Table();
		// The portrait is 192 square, and the negative top pad of 16 raises it above the line of
		// the stat rows.
		statCell.add(createPortrait(vocation)).size(192f).padRight(16).padTop(-16);
		statCell.add(statTable).growX().row();
		add(topCell).row();
		add(new Separator(skin)).growX().pad(5).row();
		add(statCell).growX();
	}
}
