/*
 * Shows the player's stats in a two-column table: character and currency rows on the left, and
 * house, stamina, penalty, guild and session rows on the right, the right column appearing only
 * when the level requirement is met. createContent builds every label with placeholder text, and
 * needsRebuild polls the game and the session tracker, comparing each value with a cached last
 * value and setting a label only when its value changed. needsRebuild returns true only for
 * changes to level, shop coins, penalty state, attack, armor, magic, house, guild or reputation
 * coins; the other rows update without raising it. The shop-coins and penalty rows open detail
 * views fed by getBenefitInfo and createSessionStats.
 */
package app.screen;

import app.ui.GestureHints;
import app.ui.TimeTracker;

import app.util.Formatter;
import app.util.LocalizedStrings;

import events.MapEventData;

import app.entity.PlayerProfile;

import app.combat.CombatModel.CombatInfo.CombatKind;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.proto.BenefitTemplate;
import app.proto.PlayerProto;

import app.client.BattleChecks;
import app.client.CoinMath;
import app.client.ItemText;
import app.client.ProtoTypeLabelLoader;
import app.client.StarRating;

import java.util.ArrayList;
import java.util.List;

import app.ui3.ActionClickListener;
import app.ui3.AnimatedSlider;
import app.ui3.ButtonFactory;
import app.ui3.CountdownLabel;
import app.ui3.IconHintFactory;
import app.ui3.Separator;

import app.panel.BasePanel;
import app.context.GameContext;

import app.battle.ExperienceBonusText;
import app.battle.LevelRequirements;
import app.battle.UnitStats;

import ui.details.DetailsRefreshKt;
import ui.details.PvpInfo;
import ui.details.PvpInfoDetails;
import ui.details.ShopCoinsDetailsView;
import app.widgets.ActorWrapper;

public class StatusScreen extends BasePanel {

	/* widgets */
	private Label levelLabel;
	private Label experienceLabel;
	private Label goldLabel;
	private Label shopCoinsLabel;
	private CountdownLabel sessionTimeLabel;
	private Label penaltyStateLabel;
	private Label attackLabel;
	private Label armorLabel;
	private Label magicLabel;
	private Label houseLabel;
	private Label guildLabel;
	private AnimatedSlider toNextLevelExperienceBar;
	private AnimatedSlider staminaProgressBar;
	private Label toNextLevelExperienceLabel;
	private Label staminaLabel;
	private Label reputationCoinsLabel;
	private Label experiencePerHourLabel;
	private Label effectiveExperiencePerHourLabel;
	private Label goldIncomeLabel;
	private Label sessionExperienceLabel;
	private Label adPointsLabel;
	private Label fishingPointsLabel;
	private Label experienceRateLabel;

	/* helpers */
	private final TimeTracker sessionTracker;
	/**
	 * Aliases of inherited fields, read when the panel is constructed.
	 */
	private final app.assets.Assets resources = assets;
	private final app.client.GameSettings GameLocale = preferences;
	private final GameContext Context2 = context;
	/**
	 * Numeric caches start at zero, matching the "0" placeholders, so a stat that is zero on the
	 * first poll simply keeps its placeholder.
	 */
	private long lastGold;
	private long lastShopCoins;
	private int lastLevel;
	private long lastExperience;
	private int lastAttack;
	private int lastArmor;
	private int lastMagic;
	private int lastHouse;
	private long lastNextLevelExperience;
	private long lastExperienceProgress;
	private int lastStamina;
	private long lastReputationCoins;
	private long lastExperiencePerHour;
	private long lastEffectiveExperiencePerHour;
	private long lastGoldIncome;
	private long lastSessionExperience;
	private int lastAdPoints;
	private int lastFishingPoints;
	private int lastFriendCount;
	private int lastGuildMemberCount;
	/**
	 * Starts null so the guild check can tell a name never seen from an empty one.
	 */
	private String lastGuildName;
	/**
	 * Kept next to lastStamina because the stamina text depends on both.
	 */
	private int lastDungeonState;
	private PlayerProto.PvpData.PenaltyState lastWorld;

	public StatusScreen(GameContext gameContext,
			final TimeTracker sessionTracker) {
		super(gameContext);
		// The tracker comes from the caller; this panel reads its rates and resets it from the
		// reset button.
		this.sessionTracker = sessionTracker;
	}

	/**
	 * Adds one three-cell row: an icon sized to its region width, a caption that takes the spare
	 * width, and the value label wrapped and right-aligned. The icon region is "icon_" plus type,
	 * so "gold" reads icon_gold, and the cells are returned so a caller can attach to all three.
	 */
	private List<Cell<? extends Actor>> addStatRow(
			final String type, final String labelText,
			final Label valueLabel, final Table table) {
		final List<Cell<? extends Actor>> result =
				new ArrayList<>();
		final TextureRegion region =
				resources.getSkin().getRegion("icon_" + type);

		final Actor icon = new Image(region);
		result.add(table.add(icon).left().padRight(4)
				.width(region.getRegionWidth()));
		result.add(table.add(new Label(labelText,
				resources.getSkin(), "small")).left().padRight(2).expandX().fillX());
		result.add(
				table.add(ActorWrapper.wrap(valueLabel, 16))
						.right().prefWidth(188.75f));
		// Ending the row here keeps every stat row in the same three columns.
		table.row();
		return result;
	}

	private void addStatRowWithListener(final String type,
			final String labelText,
			final Label valueLabel,
			final Table table,
			final EventListener listener) {
		final List<Cell<? extends Actor>> cells =
				addStatRow(type, labelText, valueLabel, table);
		// The listener goes on every cell, so tapping the icon, caption or value opens the same
		// details view.
		for (final Cell<? extends Actor> cell : cells)
			cell.getActor().addListener(listener);
	}

	/**
	 * An icon cell plus a stack spanning the remaining two columns, so progress rows line up with
	 * the three-cell stat rows.
	 */
	private void addProgressRow(final String icon,
			final AnimatedSlider progressBar,
			final Label progressLabel,
			final Table table) {
		final TextureRegion regionIcon =
				resources.getSkin().getRegion("icon_" + icon);
		final Actor iconActor = new Image(regionIcon);
		table.add(iconActor).left().padRight(4);
		table.add(createProgressStack(progressBar, progressLabel))
				.expandX().fillX().colspan(2).row();
	}

	/**
	 * Builds a PvpData with one Kill per penalty record, using the record's long value as the kill
	 * time, and wraps it with the player's penalty state, premium flag and level. Passed as a
	 * supplier, so it reads the records at the time it is called.
	 */
	private PvpInfo createSessionStats() {
		final PlayerProfile player = game.getPlayer();

		final PlayerProto.PvpData.Builder builder =
				PlayerProto.PvpData.newBuilder();
		for (int i = 0; i < game.getPenaltyRecords().size; i++) {
			final long id = game.getPenaltyRecords().get(i);
			builder.addKill(PlayerProto.PvpData.Kill.newBuilder()
						.setTime(id));
		}

		return new PvpInfo(player.getPenalty(),
				builder.build(), player.isPremium(),
				player.getLevel());
	}

	/**
	 * Looks up the map-event catalog for the current pool, cast to MapEventCatalog, and returns
	 * the localized name of the house with a matching id, or "-", the label's placeholder, when
	 * none matches.
	 */
	private String getHouseName(int houseId) {
		final MapEventData.MapEventCatalog houseMapEvents =
				(MapEventData.MapEventCatalog) Context2.getData().getMapEvents()
						.get(game.getPool());
		for (final MapEventData.HouseEntry event : houseMapEvents.getHousesList())
			if (event.getId() == houseId)
				return ItemText.localize(
						GameLocale.getLanguage(),
						event.getName());
		return "-";
	}

	/**
	 * The label is layered over the bar; padTop(-2) with padBottom(2) lifts it two pixels above
	 * center.
	 */
	private Stack createProgressStack(
			final AnimatedSlider progressBar,
			final Label progressLabel) {
		final Table progressLabelTable = new Table();
		progressLabelTable.add(progressLabel).center()
				.padTop(-2).padBottom(2);
		return new Stack(progressBar, progressLabelTable);
	}

	/**
	 * Formats minutes as hours:minutes and adds the multiplier text only when StarRating gives
	 * something other than 1. For example 135 with a multiplier of 1 gives 02:15, while 2400 gives
	 * 40:00 followed by multiplierTemplate formatted with the multiplier.
	 */
	private String formatStaminaText(int stamina,
			int dungeonState) {
		final int level = game.getPlayer().getLevel();

		final int hours = stamina / 60;
		final int minutes = stamina % 60;
		final String stateText = Formatter.format(
				"%02d:%02d", hours, minutes);

		final int staminaMultiplier = StarRating.rating(
				dungeonState, level);

		if (staminaMultiplier == 1)
			return stateText;

		final LocalizedStrings text =
				new LocalizedStrings(resources,
						"StatusContainer");
		final String multiplierTemplate =
				text.get("staminaMultiplierTemplate");
		final String staminaMultiplierText =
				Formatter.format(multiplierTemplate,
						staminaMultiplier);

		return stateText + ' ' + staminaMultiplierText;
	}

	/**
	 * Passed to ShopCoinsDetailsView as a method reference; any exception from the wallet
	 * propagates to the caller.
	 */
	private BenefitTemplate.CoinBundle getBenefitInfo()
			throws Exception {
		return game.getWallet().getCoinInfo();
	}

	@Override
	protected void onShown() {
		// lastShopCoins is filled by needsRebuild, so before the first poll it is 0 and no hint is
		// shown on shop coins.
		if (lastShopCoins > 0)
			GestureHints.showHoldHint(
					shopCoinsLabel, resources, GameLocale);
		GestureHints.showHoldHint(penaltyStateLabel, resources,
				GameLocale);
	}

	@Override
	protected Actor createContent() {
		final Skin skin = resources.getSkin();

		levelLabel = new Label(
				"0", skin, "small");
		levelLabel.setName("levelLabel");
		experienceLabel = new Label(
				"0", skin, "small");
		experienceLabel.setName("experienceLabel");
		goldLabel = new Label(
				"0", skin, "small");
		goldLabel.setName("goldLabel");
		shopCoinsLabel = new Label(
				"0", skin, "small");
		shopCoinsLabel.setName("shopCoinsLabel");
		// Vocation is read once here and has no cached field, so needsRebuild never refreshes it.
		final Label vocationLabel = new Label(
				new ProtoTypeLabelLoader(
						resources)
						.getLabel(
								game.getPlayer()
										.getVocation()), skin, "small");
		vocationLabel.setName("vocationLabel");
		sessionTimeLabel = new CountdownLabel(skin,
				"small");
		sessionTimeLabel.setName("sessionTimeLabel");
		penaltyStateLabel = new Label(
				"?", skin, "small");
		penaltyStateLabel.setName("penaltyStateLabel");
		attackLabel = new Label(
				"0", skin, "small");
		attackLabel.setName("attackLabel");
		armorLabel = new Label(
				"0", skin, "small");
		armorLabel.setName("armorLabel");
		magicLabel = new Label(
				"0", skin, "small");
		magicLabel.setName("magicLabel");
		houseLabel = new Label(
				"-", skin, "small");
		houseLabel.setName("houseLabel");
		guildLabel = new Label(
				"-", skin, "small");
		guildLabel.setName("guildLabel");
		toNextLevelExperienceBar = new AnimatedSlider(
				skin, "defaultHorizontalGreen");
		toNextLevelExperienceBar.setName(
				"toNextLevelExperienceProgressBar");
		staminaProgressBar = new AnimatedSlider(
				skin, "defaultHorizontalYellow");
		staminaProgressBar.setName(
				"staminaProgressBar");
		toNextLevelExperienceLabel =
				new Label("", skin,
						"small");
		toNextLevelExperienceLabel.setName(
				"toNextLevelExperienceLabel");
		staminaLabel = new Label(
				"00:00", skin, "small");
		staminaLabel.setName("staminaLabel");
		reputationCoinsLabel = new Label(
				"0", skin, "small");
		reputationCoinsLabel.setName(
				"reputationCoinsLabel");
		experiencePerHourLabel = new Label(
				"0", skin, "small");
		experiencePerHourLabel.setName(
				"experiencePerHourLabel");
		effectiveExperiencePerHourLabel =
				new Label("0", skin,
						"small");
		effectiveExperiencePerHourLabel.setName(
				"effectiveExperiencePerHourLabel");
		goldIncomeLabel = new Label(
				"0", skin, "small");
		goldIncomeLabel.setName("goldIncomeLabel");
		sessionExperienceLabel = new Label(
				"0", skin, "small");
		sessionExperienceLabel.setName(
				"sessionExperienceLabel");
		adPointsLabel = new Label(
				"0", skin, "small");
		adPointsLabel.setName("adPointsLabel");
		fishingPointsLabel = new Label(
				"0", skin, "small");
		fishingPointsLabel.setName(
				"fishingPointsLabel");
		experienceRateLabel = new Label(
				"100%", skin, "small");
		experienceRateLabel.setName(
				"experienceRateLabel");

		final LocalizedStrings text = new LocalizedStrings(resources,
				"StatusContainer");
		// bag is this panel; bag.GameLocale reads the same field as GameLocale.
		final StatusScreen bag = this;
		final EventListener shopCoinsDetailsView = DetailsRefreshKt
				.createDefaultAction(
						new ShopCoinsDetailsView(
								resources, bag.GameLocale,
								this::getBenefitInfo));
		final EventListener sessionStatsDetailsView = DetailsRefreshKt
				.createDefaultAction(
						new PvpInfoDetails(
								resources, bag.GameLocale,
								this::createSessionStats));

		/* text */
		final String experiencePerHourText =
				text.get("experiencePerHour");
		final String effectiveExperiencePerHourText =
				text.get("effectiveExperiencePerHour");
		final String penaltyStateText =
				text.get("penaltyState");
		final String sessionExperienceText =
				text.get("sessionExperience");
		final String experienceRateText =
				text.get("experienceRate");

		final Label effectiveExperiencePerHourValueLabel =
				this.effectiveExperiencePerHourLabel;

		final Actor resetSessionButton =
				ButtonFactory.makeBigSecondaryButton(
						text.get("resetSession"),
						skin);
		resetSessionButton.setName(
				"resetSessionButton");

		final Table leftContent = new Table();
		addStatRow("level", text.get("level"),
				levelLabel,
				leftContent);
		addStatRow("experience",
				text.get("experience"),
				experienceLabel,
				leftContent);

		addProgressRow("experience_next_level",
				toNextLevelExperienceBar,
				toNextLevelExperienceLabel, leftContent);

		addStatRow("attack", text.get("attack"),
				attackLabel,
				leftContent);
		addStatRow("armor", text.get("armor"),
				armorLabel,
				leftContent);
		addStatRow("magic", text.get("magic"),
				magicLabel,
				leftContent);
		addStatRow("vocation",
				text.get("vocation"),
				vocationLabel,
				leftContent);

		addStatRow("gold", text.get("gold"),
				goldLabel,
				leftContent);

		addStatRowWithListener("kakele_coins",
				text.get("shopCoins"),
				shopCoinsLabel, leftContent,
				shopCoinsDetailsView);

		addStatRow("reputation_coins",
				text.get("reputationCoins"),
				reputationCoinsLabel, leftContent);

		// Checked once at build time; the same check below decides whether the right column is
		// shown at all.
		if (LevelRequirements
				.meetsLevelRequirement(game))
			addStatRow("fishing",
					text.get("fishing"),
					fishingPointsLabel,
					leftContent);

		final Table rightContent = new Table();

		addStatRow("house",
				text.get("house"),
				houseLabel, rightContent);

		addProgressRow("stamina",
				staminaProgressBar, staminaLabel,
				rightContent);

		addStatRow("ad_point",
				text.get("adPoints"),
				adPointsLabel, rightContent);

		addStatRowWithListener("penalty_state",
				penaltyStateText,
				penaltyStateLabel,
				rightContent,
				sessionStatsDetailsView);

		addStatRow("guild", text.get("guild"),
				guildLabel,
				rightContent);
		addStatRow("session",
				text.get("sessionTime"),
				sessionTimeLabel, rightContent);
		addStatRow("experience_progress",
				sessionExperienceText,
				sessionExperienceLabel, rightContent);

		addStatRow("experience_hour",
				experiencePerHourText,
				experiencePerHourLabel, rightContent);

		addStatRow("experience_effective",
				effectiveExperiencePerHourText,
				effectiveExperiencePerHourValueLabel,
				rightContent);

		addStatRow("experience_boost",
				experienceRateText,
				experienceRateLabel, rightContent);
		addStatRow("gold_progress",
				text.get("goldIncome"),
				goldIncomeLabel,
				rightContent);

		// colspan(3) spans the icon, caption and value columns of the stat rows.
		rightContent.add(resetSessionButton)
				.padTop(4).colspan(3).row();

		final int requiredLevel =
				LevelRequirements.requiredLevel();

		final Label simplifiedLabel = new Label(
				Formatter
						.format(text.get(
								"simplifiedTemplate"),
								requiredLevel),
				skin, "small");
		simplifiedLabel.setName("simplifiedLabel");

		final Actor simplifiedLabelContainer = IconHintFactory
				.createIconHint(skin,
						simplifiedLabel,
						377.5f);

		final Table content = new Table();

		// Same width as the hint built above, so the hint matches the left column when it replaces
		// the right one.
		final float columnWidth = 377.5f;

		content.add(leftContent).width(columnWidth)
				.top();

		// below the required level only the left column and a hint are shown
		if (LevelRequirements
				.meetsLevelRequirement(game)) {
			final Actor separator = new Separator(skin);

			// expandY and fillY stretch the separator to the height of the taller column.
			content.add(separator).expandY().fillY().pad(10);

			content.add(rightContent)
					.width(columnWidth).top();
		} else {
			// Starts a new row so the hint sits under the left column rather than beside it.
			content.row();
			content.add(simplifiedLabelContainer)
					.padTop(4).row();
		}

		resetSessionButton
				.addListener(new ActionClickListener() {
					@Override
					public void onClick() {
						// Resets the shared tracker; the session rows show the new values on the
						// next needsRebuild.
						sessionTracker.reset();
					}
				});

		return content;
	}

	@Override
	protected String getKey() {
		return "status";
	}

	@Override
	protected String getTitle() {
		final LocalizedStrings text = new LocalizedStrings(resources, "StatusContainer");
		return text.get("title");
	}

	@Override
	protected boolean needsRebuild() {
		boolean didChange = false;

		final PlayerProfile player = game.getPlayer();

		// Kept in a local because the experience-rate text at the end is also rebuilt on a level
		// change.
		final boolean levelChanged =
				player.getLevel() != lastLevel;
		if (levelChanged) {
			lastLevel = player.getLevel();
			levelLabel.setText(
					Formatter.formatNumber(lastLevel));
			didChange = true;
		}

		// Experience and gold update their labels but leave didChange false.
		if (game.getExperience() != lastExperience) {
			lastExperience = game.getExperience();
			experienceLabel.setText(
					Formatter.formatNumber(lastExperience));
		}

		if (game.getGold() != lastGold) {
			lastGold = game.getGold();
			goldLabel.setText(
					Formatter.formatNumber(lastGold));
		}

		if (game.getWallet().getShopCoins() != lastShopCoins) {
			lastShopCoins = game.getWallet().getShopCoins();
			shopCoinsLabel.setText(
					Formatter.formatNumber(lastShopCoins));
			didChange = true;
		}

		// lastWorld starts null, so any non-null state on the first poll replaces the "?"
		// placeholder.
		PlayerProto.PvpData.PenaltyState world =
				player.getPenalty();
		if (world != lastWorld) {
			lastWorld = world;

			final ProtoTypeLabelLoader worldConvertor =
					new ProtoTypeLabelLoader(resources);
			penaltyStateLabel.setText(worldConvertor.getLabel(world));
			didChange = true;
		}

		final int attack = UnitStats.getAttack(game);
		if (attack != lastAttack) {
			lastAttack = attack;
			attackLabel.setText(Formatter.formatNumber(lastAttack));
			didChange = true;
		}

		final int armor = UnitStats.getArmor(game);
		if (armor != lastArmor) {
			lastArmor = armor;
			armorLabel.setText(Formatter.formatNumber(lastArmor));
			didChange = true;
		}

		// Attack, armor and magic are recomputed through UnitStats on every poll and compared with
		// the cached values.
		final int magic = UnitStats.getSpellPower(game);
		if (magic != lastMagic) {
			lastMagic = magic;
			magicLabel.setText(Formatter.formatNumber(lastMagic));
			didChange = true;
		}

		// The house name is resolved only when the id changes, since getHouseName scans the whole
		// catalog.
		final int house = game.getHouseOwnership().getHouseId();
		if (house != lastHouse) {
			lastHouse = house;
			houseLabel.setText(getHouseName(lastHouse));
			didChange = true;
		}

		final String guildName = player.getGuildName();
		// Updates when the name differs, except when the first value seen is empty: null to ""
		// changes nothing and the label keeps its "-" placeholder, null to a name shows the name,
		// and a name to "" shows "-".
		if (!guildName.equals(lastGuildName) && (!guildName.isEmpty() || lastGuildName != null)) {
			lastGuildName = guildName;
			guildLabel.setText(lastGuildName.isEmpty() ? "-" : lastGuildName);
			didChange = true;
		}

		// The bar value is the progress within the level over the experience that level needs; for
		// example 250 of 1000 sets 0.25 and the label reads 250/1000 with formatted numbers.
		final long nextLevelExperience = CoinMath
				.expForLevel(player.getLevel());
		final long experienceProgress = CoinMath
				.expInLevel(game.getExperience(), player.getLevel());
		if (nextLevelExperience != lastNextLevelExperience
				|| experienceProgress != lastExperienceProgress) {
			lastNextLevelExperience = nextLevelExperience;
			lastExperienceProgress = experienceProgress;
			toNextLevelExperienceLabel.setText(
					Formatter.formatNumber(lastExperienceProgress) + "/" + Formatter.formatNumber(lastNextLevelExperience));
			toNextLevelExperienceBar.setValue((float) lastExperienceProgress / lastNextLevelExperience);
		}

		// Collects changes to the dungeon effect value and to stamina, the two inputs of
		// formatStaminaText, so the text is rebuilt once when either changes; neither sets
		// didChange.
		boolean stateChanged = false;
		final int dungeonState = BattleChecks.getValue(game.getEffects(),
						CombatKind.DUNGEON);
		if (lastDungeonState != dungeonState) {
			stateChanged = true;
			lastDungeonState = dungeonState;
		}

		final int stamina = game.getStamina();
		if (stamina != lastStamina) {
			stateChanged = true;
			lastStamina = stamina;

			// the bar shows stamina as a fraction of 2400 minutes
			staminaProgressBar.setValue(lastStamina / 2400.0F);
			// At 120 or less the bar takes the red style and above it the yellow one; 120 shows as
			// 02:00 in the label.
			final String sliderBackgroundName =
					lastStamina <= 120 ? "defaultHorizontalRed" : "defaultHorizontalYellow";
			final ProgressBar.ProgressBarStyle progressBarStyle =
					resources.getSkin()
							.get(sliderBackgroundName, ProgressBar.ProgressBarStyle.class);
			staminaProgressBar.setStyle(progressBarStyle);
		}

		if (stateChanged)
			staminaLabel.setText(
					formatStaminaText(lastStamina, lastDungeonState));

		if (game.getReputationCoins() != lastReputationCoins) {
			lastReputationCoins = game.getReputationCoins();
			reputationCoinsLabel.setText(Formatter.formatNumber(lastReputationCoins));
			didChange = true;
		}

		// Set on every poll rather than on change; the tracker's getHealthGain value is truncated
		// to whole seconds.
		final int sessionSeconds = (int) sessionTracker.getHealthGain();
		sessionTimeLabel.setSeconds(sessionSeconds);

		// Each session row reads one tracker getter: getFirstRate for experience per hour,
		// getSecondRate for effective experience, getElapsedTicks for gold income and
		// getCounterGain for session experience.
		if (sessionTracker.getFirstRate() != lastExperiencePerHour) {
			lastExperiencePerHour = sessionTracker.getFirstRate();
			experiencePerHourLabel.setText(Formatter.formatNumber(lastExperiencePerHour));
		}

		if (sessionTracker.getSecondRate() != lastEffectiveExperiencePerHour) {
			lastEffectiveExperiencePerHour = sessionTracker.getSecondRate();
			effectiveExperiencePerHourLabel.setText(Formatter.formatNumber(lastEffectiveExperiencePerHour));
		}

		if (sessionTracker.getElapsedTicks() != lastGoldIncome) {
			lastGoldIncome = sessionTracker.getElapsedTicks();
			goldIncomeLabel.setText(Formatter.formatNumber(lastGoldIncome));
		}

		if (sessionTracker.getCounterGain() != lastSessionExperience) {
			lastSessionExperience = sessionTracker.getCounterGain();
			sessionExperienceLabel.setText(Formatter.formatNumber(lastSessionExperience));
		}

		if (game.getAdPoints() != lastAdPoints) {
			lastAdPoints = game.getAdPoints();
			adPointsLabel.setText(
					Formatter.formatNumber(lastAdPoints));
		}

		// Updated even when the fishing row was not added because the level requirement was not
		// met.
		if (game.getFishing().getPoints() != lastFishingPoints) {
			lastFishingPoints = game.getFishing().getPoints();
			fishingPointsLabel.setText(
					Formatter.formatNumber(lastFishingPoints));
		}

		// Only the sizes of the friend and guild bonus lists are compared, together with the level
		// change, to decide when to rebuild the rate text.
		final int friendCount = game.getExperienceBonuses().getFriendBonuses().size;
		final int guildMemberCount = game.getExperienceBonuses().getGuildBonuses().size;
		if (levelChanged || friendCount != lastFriendCount || guildMemberCount != lastGuildMemberCount) {
			lastFriendCount = friendCount;
			lastGuildMemberCount = guildMemberCount;
			experienceRateLabel.setText(ExperienceBonusText.buildBonusPercentText(game));
		}

		return didChange;
	}

	@Override
	public Image getIcon() {
		return new Image(resources.getSkin().getRegion("icon_status"));
	}
}
