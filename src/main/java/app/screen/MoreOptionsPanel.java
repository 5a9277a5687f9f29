/*
 * Builds the settings panel, a scrollable two-column grid of localized checkboxes in five titled
 * sections: controls, map effects, interface, chat and misc. createContent makes each box with
 * createCheckBox, which also wires an on/off notification, then seeds the box from the stored
 * preferences and sorts each section by its displayed label. After the table is laid out, every
 * box gets one more listener that calls its matching private setter. Each setter saves the value
 * in the preferences; some also push it at once into the world's config or player state, the
 * context settings, the renderer, the camera or the particle system. Two constructor flags decide
 * whether the vibration and docked-chat boxes are enabled.
 */
package app.screen;

import app.widgets.ScrollPanel;

import app.util.LocalizedStrings;

import app.model.Notification;

import app.assets.FontSetup;

import app.client.ActorTint;
import app.client.VibrationHelper;

import app.ui.ScreenLayout;

import app.ui3.ActionClickListener;
import app.ui3.CenteredCheckBox;

import app.world.ViewState;
import app.world.GameWorld;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

import game.render.CameraHolder;
import game.render.CameraUtils;

import java.util.Comparator;

import app.panel.BasePanel;
import app.context.GameContext;

import app.core.FontCache;

/**
 * Uses assets, preferences, context and stage, none of which are declared here, so they come from
 * BasePanel. The panel's title, content and icon are supplied through the three overrides below.
 */
class MoreOptionsPanel extends BasePanel {
	/**
	 * Taken once from the context when the panel is built and used by the setters that update the
	 * world's config and player state. The notification listener in createCheckBox asks the
	 * context for the world on every click instead.
	 */
	private final GameWorld game;

	/**
	 * When false, the vibration checkbox is still built and still shows the stored preference, but
	 * it is disabled.
	 */
	private final boolean vibrationAvailable;
	/**
	 * Same rule as vibrationAvailable, applied to the docked-chat checkbox in the chat section.
	 */
	private final boolean dockedChatAvailable;

	/**
	 * Queries the platform for both flags: vibration through VibrationHelper, and docked chat only
	 * where ScreenLayout reports a desktop layout.
	 */
	MoreOptionsPanel(GameContext context) {
		this(context, VibrationHelper.isVibrationAvailable(),
				ScreenLayout.isDesktop());
	}

	/**
	 * Takes both availability flags from the caller, so the platform is not queried. Stores them
	 * before createContent can read them.
	 */
	MoreOptionsPanel(GameContext context, boolean vibrationAvailable, boolean dockedChatAvailable) {
		super(context);
		game = context.getWorld();
		this.vibrationAvailable = vibrationAvailable;
		this.dockedChatAvailable = dockedChatAvailable;
	}

	/**
	 * Keeps the checkbox grid at two columns. table.add returns the new cell, whose column index
	 * starts at 0. When the cell lands in column 1, the row is closed, so boxes one and two share
	 * a row and box three starts a new one. With an odd count the last row stays half filled until
	 * the next row() call.
	 */
	private void addCell(Table table, Actor actor) {
		Cell<Actor> cell = table.add(actor);
		if (cell.getColumn() == 1)
			table.row();
	}

	/**
	 * Calls row() first so a half-filled last row left by the previous section is closed before
	 * the header. The ivory-tinted header spans both columns and ends its own row, so the
	 * section's first checkbox always starts in column 0. An empty array yields only the header.
	 */
	private void addSection(Table table, Array<CenteredCheckBox> checkBoxes, String name) {
		table.row();
		table.add(ActorTint.tintIvory(new Label(name, assets.getSkin(), "small"))).colspan(2).pad(4).row();

		for (CenteredCheckBox checkBox : checkBoxes)
			addCell(table, checkBox);
	}

	/**
	 * Creates one localized checkbox and appends it to the given section array; the caller still
	 * has to set its initial state and attach its setter listener. The key is used three times: as
	 * the label lookup, as the actor name with "CheckBox" appended (for example "zoomCheckBox"),
	 * and as the prefix of the notification text key.
	 */
	private CenteredCheckBox createCheckBox(final LocalizedStrings strings, final String key, Array<CenteredCheckBox> array) {
		CenteredCheckBox checkBox = new CenteredCheckBox(strings.get(key), assets.getSkin());
		checkBox.setName(key + "CheckBox");
		checkBox.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				// Picks the notification text from the box's state when the click is handled. For
				// key "zoom", a checked box looks up "zoomOn" and an unchecked one "zoomOff".
				String property = key + (checkBox.isChecked() ? "On" : "Off");
				context.getWorld().showNotification(new Notification(strings.get(property)));
			}
		});

		// Section membership follows the array passed in. createContent sorts and lays out each
		// array as a whole, so the order in which boxes are created does not decide where they
		// appear.
		array.add(checkBox);

		return checkBox;
	}

	/**
	 * Orders two boxes by their displayed, already localized label with String.compareTo. That
	 * comparison is case-sensitive and works on UTF-16 code units, so "Zoom" sorts before
	 * "abbreviate" because uppercase letters come first.
	 */
	private int compareByText(CenteredCheckBox checkBox1, CenteredCheckBox checkBox2) {
		return checkBox1.getText().toString().compareTo(checkBox2.getText().toString());
	}

	/**
	 * Reads the "title" key from the same "ExtraAdvancedMisc" bundle that createContent uses for
	 * labels, notifications and section headers.
	 */
	@Override
		protected String getTitle() {
		return new LocalizedStrings(assets, "ExtraAdvancedMisc").get("title");
	}

	/**
	 * Setters like this one write both the preferences and the world's copy that the renderers
	 * read (game.getConfig(), or game.getPlayerState() for the overlays), keeping the latter in
	 * step at once. Setters that write only the preferences leave the world's copy untouched.
	 */
	private void setAbbreviateNumberEffects(boolean value) {
		preferences.setAbbreviateNumberEffects(value);
		game.getConfig().setAbbreviateNumberEffects(value);
	}

	/**
	 * Like most setters below with a single line, this one only stores the preference.
	 */
	private void setActiveQuests(boolean value) {
		preferences.setShowActiveQuests(value);
	}

	private void setAnnouncementsContrast(boolean value) {
		preferences.setAnnouncementsContrastEnabled(value);
	}

	private void setAttackButton(boolean value) {
		preferences.setShowAttackButton(value);
	}

	private void setAttackAnimations(boolean value) {
		preferences.setAttackAnimationsEnabled(value);
		game.getConfig().setAttackAnimations(value);
	}

	private void setAutoSwap(boolean value) {
		preferences.setAutoSwapPlayers(value);
	}

	/**
	 * Stores the flag, then makes sure the font cache exists, passing the emoji sprites from the
	 * context data. It picks "map30" when checked and "map21" otherwise and hands that font
	 * straight to the renderer, so map text changes size without a restart.
	 */
	private void setBiggerMapFont(boolean value) {
		preferences.setUseBiggerMapFont(value);

		FontCache fontCache = FontSetup.ensureFonts(assets, context.getData().sprites().getEmojis());
		String fontKey = value ? "map30" : "map21";
		context.getRenderer().setFont(fontCache.getFont(fontKey));
	}

	private void setCentralizeAnnouncements(boolean value) {
		preferences.setCentralizeAnnouncements(value);
	}

	private void setClickSelfClearsTarget(boolean value) {
		preferences.setClickSelfClearsTarget(value);
	}

	/**
	 * Toggling the box either way ends by dropping the current target through
	 * context.setTarget(null).
	 */
	private void setClickToWalk(boolean value) {
		// the stored flag is the inverse of the checkbox
		preferences.setClickToUseEnabled(!value);

		context.setTarget(null);
	}

	/**
	 * Unlike the config-backed setters, this one mirrors the value into the world's player state.
	 */
	private void setCooldowns(boolean value) {
		preferences.setShowCooldowns(value);
		game.getPlayerState().setCooldowns(value);
	}

	/**
	 * The live copy here is context.getSettings(), not the world's config.
	 */
	private void setCorrectMissingPixels(boolean value) {
		preferences.setCorrectMissingPixels(value);
		context.getSettings().setCorrectMissingPixels(value);
	}

	private void setCreatureShadows(boolean value) {
		preferences.setCreatureShadowsEnabled(value);
		game.getConfig().setCreatureShadows(value);
	}

	private void setDamagedEffect(boolean value) {
		preferences.setDamagedEffectEnabled(value);
		game.getConfig().setDamagedEffect(value);
	}

	private void setDamageVignette(boolean value) {
		preferences.setDamageVignetteEnabled(value);
		game.getConfig().setDamageVignette(value);
	}

	private void setDeathExperienceLoss(boolean value) {
		preferences.setShowDeathExperienceLoss(value);
	}

	private void setDetailedItemAttributes(boolean value) {
		preferences.setShowDetailedItemAttributes(value);
	}

	/**
	 * The preference must be written before getSafeAreaOffset runs, because that call reads the
	 * preferences together with the stage. The result becomes the new viewport offset on the
	 * renderer's camera holder.
	 */
	private void setDockedChat(boolean value) {
		preferences.setDockedChat(value);

		CameraHolder cameraHolder = context.getRenderer().getCameraHolder();
		int safeAreaOffset = ScreenLayout.getSafeAreaOffset(preferences, stage);
		CameraUtils.setViewportOffset(cameraHolder, cameraHolder.getViewport(), safeAreaOffset);

		// Marks the view as outdated after the viewport offset changes.
		context.setViewState(ViewState.VIEW_OUTDATED);
	}

	private void setDrawPetsHealthBars(boolean value) {
		preferences.setDrawPetsHealthBars(value);
		game.getConfig().setDrawPetsHealthBars(value);
	}

	private void setEditHotkeysIcon(boolean value) {
		preferences.setShowEditHotkeysIcon(value);
	}

	private void setFadeNamesInCrowds(boolean value) {
		preferences.setFadeNamesInCrowds(value);
	}

	private void setFlagDetails(boolean value) {
		preferences.setShowFlagDetails(value);
	}

	private void setFreeMovement(boolean value) {
		preferences.setFreeMovementEnabled(value);
	}

	private void setGestureHints(boolean value) {
		preferences.setShowGestureHints(value);
	}

	/**
	 * Mirrored into the world's player state, like cooldowns, roofs and weather.
	 */
	private void setGoldenEffect(boolean value) {
		preferences.setShowGoldenEffect(value);
		game.getPlayerState().setGoldenEffect(value);
	}

	private void setGuidingArrow(boolean value) {
		preferences.setShowGuidingArrow(value);
	}

	private void setHighlightQuestItems(boolean value) {
		preferences.setHighlightQuestItems(value);
	}

	private void setHighlightRewardItems(boolean value) {
		preferences.setHighlightRewardItems(value);
	}

	private void setHotkeysCooldown(boolean value) {
		preferences.setHotkeysCooldownEnabled(value);
	}

	private void setHotkeysGrid(boolean value) {
		preferences.setHotkeysGridEnabled(value);
	}

	private void setHotkeysKeys(boolean value) {
		preferences.setHotkeysKeysEnabled(value);
	}

	private void setIgnorePathFinderBlocking(boolean value) {
		preferences.setIgnorePathFinderBlocking(value);
	}

	private void setLifeBarsEffects(boolean value) {
		preferences.setLifeBarsEffectsEnabled(value);
	}

	private void setLightEffects(boolean value) {
		preferences.setLightEffectsEnabled(value);
		game.getConfig().setLightEffects(value);
	}

	private void setMovementBlur(boolean value) {
		preferences.setMovementBlurEnabled(value);
		game.getConfig().setMovementBlur(value);
	}

	private void setMovementIndicator(boolean value) {
		preferences.setMovementIndicatorEnabled(value);
		game.getConfig().setMovementIndicator(value);
	}

	private void setMovementSmoke(boolean value) {
		preferences.setMovementSmokeEnabled(value);
		game.getConfig().setMovementSmoke(value);
	}

	private void setNotificationIcons(boolean value) {
		preferences.setShowNotificationIcons(value);
	}

	private void setNotifyIgnoredPlayers(boolean value) {
		preferences.setNotifyIgnoredPlayersMessages(value);
		game.getConfig().setNotifyIgnoredPlayers(value);
	}

	private void setOptimizedGameConnection(boolean value) {
		preferences.setOptimizedGameConnection(value);
	}

	/**
	 * Besides storing the flag, switches the context's particle system on or off directly.
	 */
	private void setParticleEffects(boolean value) {
		preferences.setParticleEffectsEnabled(value);

		context.getParticles().setEnabled(value);
	}

	private void setPartyHealthBars(boolean value) {
		preferences.setShowPartyHealthBars(value);
	}

	private void setPlayerGuidingArrow(boolean value) {
		preferences.setShowPlayerGuidingArrow(value);
		game.getConfig().setPlayerGuidingArrow(value);
	}

	private void setProgressPanel(boolean value) {
		preferences.setShowProgressPanel(value);
	}

	private void setReceivingExperienceEffect(boolean value) {
		preferences.setReceivingExperienceEffectEnabled(value);
		game.getConfig().setReceivingExperienceEffect(value);
	}

	private void setRenderSmallerFlags(boolean value) {
		preferences.setRenderSmallerFlags(value);
	}

	/**
	 * Mirrored into the world's player state.
	 */
	private void setRoofs(boolean value) {
		preferences.setShowRoofs(value);
		game.getPlayerState().setRoofs(value);
	}

	/**
	 * Writes three places in order: the preferences, the context settings, and finally the view
	 * state, which is set to VIEW_OUTDATED.
	 */
	private void setSimplifiedAccessPanel(boolean value) {
		preferences.setSimplifiedAccessPanel(value);
		context.getSettings().setSimplifiedAccessPanel(value);

		context.setViewState(ViewState.VIEW_OUTDATED);
	}

	private void setSimplifiedLifeBars(boolean value) {
		preferences.setSimplifiedLifeBars(value);
	}

	private void setStaticCamera(boolean value) {
		preferences.setStaticCameraEnabled(value);
		game.getConfig().setStaticCamera(value);
	}

	private void setTargetFriendButton(boolean value) {
		preferences.setShowTargetFriendButton(value);
	}

	private void setTargetMounts(boolean value) {
		preferences.setTargetMounts(value);
	}

	private void setTargetPets(boolean value) {
		preferences.setTargetPets(value);
	}

	/**
	 * The live copy is the context settings, as for correctMissingPixels and
	 * simplifiedAccessPanel.
	 */
	private void setTargetPlayerBlocks(boolean value) {
		preferences.setTargetPlayerBlocks(value);
		context.getSettings().setTargetPlayerBlocks(value);
	}

	private void setTeleportEffect(boolean value) {
		preferences.setTeleportEffectEnabled(value);
		game.getConfig().setTeleportEffect(value);
	}

	private void setTouchpad(boolean value) {
		preferences.setShowTouchpad(value);
	}

	private void setTranslatePrivateMessages(boolean value) {
		preferences.setTranslatePrivateMessages(value);
	}

	private void setTranslateTranslatableContent(boolean value) {
		preferences.setTranslateTranslatableContent(value);
	}

	private void setTranslateUsingDeviceLanguage(boolean value) {
		preferences.setTranslateUsingDeviceLanguage(value);
	}

	private void setUnlockAllContainers(boolean value) {
		preferences.setUnlockAllContainers(value);
	}

	/**
	 * Only stores the preference. When vibrationAvailable is false the box calling this is
	 * disabled.
	 */
	private void setVibration(boolean value) {
		preferences.setVibrationEnabled(value);
	}

	private void setWalkAroundObjects(boolean value) {
		preferences.setWalkAroundObjectsEnabled(value);
	}

	/**
	 * Like setClickToWalk, clears the current target after storing the preference, whichever way
	 * the box was toggled.
	 */
	private void setWalkOverTargetPosition(boolean value) {
		preferences.setWalkOverTargetPosition(value);

		context.setTarget(null);
	}

	/**
	 * Mirrored into the world's player state.
	 */
	private void setWeatherEffects(boolean value) {
		preferences.setWeatherEffectsEnabled(value);
		game.getPlayerState().setWeatherEffects(value);
	}

	/**
	 * Applies the flag straight to the renderer's camera holder through CameraUtils as well as
	 * storing it.
	 */
	private void setZoom(boolean value) {
		preferences.setZoomEnabled(value);

		CameraUtils.setZoomEnabled(context.getRenderer().getCameraHolder(), value);
	}

	/**
	 * Runs in four phases whose order matters. First it creates and seeds every checkbox. Then it
	 * sorts each section, builds the table, and only then attaches the setter listeners. Last it
	 * wraps the table in a scroll pane.
	 */
	@Override
	protected Actor createContent() {
		// One bundle serves checkbox labels, their On/Off notification texts, the section headers
		// and, in getTitle, the panel title.
		final LocalizedStrings strings = new LocalizedStrings(assets, "ExtraAdvancedMisc");

		final Skin skin = assets.getSkin();

		// The section arrays are sorted before layout, so creation order inside each block only
		// affects code reading order.
		Array<CenteredCheckBox> controlsArray = new Array<CenteredCheckBox>();

		final CenteredCheckBox hotkeysGrid = createCheckBox(strings, "hotkeysGrid", controlsArray);
		// Each box is seeded from its stored preference before any setter listener exists, so
		// setting the initial state never calls back into a setter.
		hotkeysGrid.setChecked(preferences.isHotkeysGridEnabled());

		final CenteredCheckBox hotkeysKeys = createCheckBox(strings, "hotkeysKeys", controlsArray);
		hotkeysKeys.setChecked(preferences.isHotkeysKeysEnabled());

		final CenteredCheckBox targetPets = createCheckBox(strings, "targetPets", controlsArray);
		targetPets.setChecked(preferences.isTargetPets());

		final CenteredCheckBox flagDetails = createCheckBox(strings, "flagDetails", controlsArray);
		flagDetails.setChecked(preferences.isShowFlagDetails());

		final CenteredCheckBox attackButton = createCheckBox(strings, "attackButton", controlsArray);
		attackButton.setChecked(preferences.isShowAttackButton());

		// Vibration keeps its stored checked state even on devices without vibration. The
		// availability flag only disables the box.
		final CenteredCheckBox vibration = createCheckBox(strings, "vibration", controlsArray);
		vibration.setChecked(preferences.isVibrationEnabled());
		vibration.setDisabled(!vibrationAvailable);

		final CenteredCheckBox autoSwap = createCheckBox(strings, "autoSwap", controlsArray);
		autoSwap.setChecked(preferences.isAutoSwapPlayers());

		final CenteredCheckBox targetPlayerBlocks = createCheckBox(strings, "targetPlayerBlocks", controlsArray);
		targetPlayerBlocks.setChecked(preferences.isTargetPlayerBlocks());

		final CenteredCheckBox hotkeysCooldown = createCheckBox(strings, "hotkeysCooldown", controlsArray);
		hotkeysCooldown.setChecked(preferences.isHotkeysCooldownEnabled());

		// The box and the stored flag are inverted: it is checked when click-to-use is off. For
		// example, clickToUse stored as true shows the box unchecked. Checking it calls
		// setClickToWalk(true), which stores false, so the next seeding shows it checked again.
		final CenteredCheckBox clickToWalk = createCheckBox(strings, "clickToWalk", controlsArray);
		clickToWalk.setChecked(!preferences.isClickToUseEnabled());

		final CenteredCheckBox walkOverTargetPosition = createCheckBox(strings, "walkOverTargetPosition", controlsArray);
		walkOverTargetPosition.setChecked(preferences.isWalkOverTargetPosition());

		final CenteredCheckBox targetMounts = createCheckBox(strings, "targetMounts", controlsArray);
		targetMounts.setChecked(preferences.isTargetMounts());

		final CenteredCheckBox editHotkeysIcon = createCheckBox(strings, "editHotkeysIcon", controlsArray);
		editHotkeysIcon.setChecked(preferences.isShowEditHotkeysIcon());

		final CenteredCheckBox touchpad = createCheckBox(strings, "touchpad", controlsArray);
		touchpad.setChecked(preferences.isShowTouchpad());

		final CenteredCheckBox freeMovement = createCheckBox(strings, "freeMovement", controlsArray);
		freeMovement.setChecked(preferences.isFreeMovementEnabled());

		final CenteredCheckBox targetFriendButton = createCheckBox(strings, "targetFriendButton", controlsArray);
		targetFriendButton.setChecked(preferences.isShowTargetFriendButton());

		final CenteredCheckBox walkAroundObjects = createCheckBox(strings, "walkAroundObjects", controlsArray);
		walkAroundObjects.setChecked(preferences.isWalkAroundObjectsEnabled());

		final CenteredCheckBox ignorePathFinderBlocking = createCheckBox(strings, "ignorePathFinderBlocking", controlsArray);
		ignorePathFinderBlocking.setChecked(preferences.isIgnorePathFinderBlocking());

		final CenteredCheckBox clickSelfClearsTarget = createCheckBox(strings, "clickSelfClearsTarget", controlsArray);
		clickSelfClearsTarget.setChecked(preferences.isClickSelfClearsTarget());

		// Second section. Boxes created here are sorted and laid out under the "mapEffects"
		// header.
		Array<CenteredCheckBox> mapEffectsArray = new Array<CenteredCheckBox>();

		final CenteredCheckBox lightEffects = createCheckBox(strings, "lightEffects", mapEffectsArray);
		lightEffects.setChecked(preferences.isLightEffectsEnabled());

		final CenteredCheckBox weatherEffects = createCheckBox(strings, "weatherEffects", mapEffectsArray);
		weatherEffects.setChecked(preferences.isWeatherEffectsEnabled());

		final CenteredCheckBox roofs = createCheckBox(strings, "roofs", mapEffectsArray);
		roofs.setChecked(preferences.isShowRoofs());

		final CenteredCheckBox drawPetsHealthBars = createCheckBox(strings, "drawPetsHealthBars", mapEffectsArray);
		drawPetsHealthBars.setChecked(preferences.isDrawPetsHealthBars());

		final CenteredCheckBox attackAnimations = createCheckBox(strings, "attackAnimations", mapEffectsArray);
		attackAnimations.setChecked(preferences.isAttackAnimationsEnabled());

		// The font swap in setBiggerMapFont runs only on a later change. Seeding here leaves the
		// renderer's current font as it is.
		final CenteredCheckBox biggerMapFont = createCheckBox(strings, "biggerMapFont", mapEffectsArray);
		biggerMapFont.setChecked(preferences.isUseBiggerMapFont());

		final CenteredCheckBox staticCamera = createCheckBox(strings, "staticCamera", mapEffectsArray);
		staticCamera.setChecked(preferences.isStaticCameraEnabled());

		final CenteredCheckBox movementBlur = createCheckBox(strings, "movementBlur", mapEffectsArray);
		movementBlur.setChecked(preferences.isMovementBlurEnabled());

		final CenteredCheckBox teleportEffect = createCheckBox(strings, "teleportEffect", mapEffectsArray);
		teleportEffect.setChecked(preferences.isTeleportEffectEnabled());

		final CenteredCheckBox creatureShadows = createCheckBox(strings, "creatureShadows", mapEffectsArray);
		creatureShadows.setChecked(preferences.isCreatureShadowsEnabled());

		final CenteredCheckBox particleEffects = createCheckBox(strings, "particleEffects", mapEffectsArray);
		particleEffects.setChecked(preferences.isParticleEffectsEnabled());

		final CenteredCheckBox damageVignette = createCheckBox(strings, "damageVignette", mapEffectsArray);
		damageVignette.setChecked(preferences.isDamageVignetteEnabled());

		final CenteredCheckBox movementSmoke = createCheckBox(strings, "movementSmoke", mapEffectsArray);
		movementSmoke.setChecked(preferences.isMovementSmokeEnabled());

		final CenteredCheckBox damagedEffect = createCheckBox(strings, "damagedEffect", mapEffectsArray);
		damagedEffect.setChecked(preferences.isDamagedEffectEnabled());

		final CenteredCheckBox receivingExperienceEffect = createCheckBox(strings, "receivingExperienceEffect", mapEffectsArray);
		receivingExperienceEffect.setChecked(preferences.isReceivingExperienceEffectEnabled());

		final CenteredCheckBox fadeNamesInCrowds = createCheckBox(strings, "fadeNamesInCrowds", mapEffectsArray);
		fadeNamesInCrowds.setChecked(preferences.isFadeNamesInCrowds());

		final CenteredCheckBox correctMissingPixels = createCheckBox(strings, "correctMissingPixels", mapEffectsArray);
		correctMissingPixels.setChecked(preferences.isCorrectMissingPixels());

		final CenteredCheckBox cooldowns = createCheckBox(strings, "cooldowns", mapEffectsArray);
		cooldowns.setChecked(preferences.isShowCooldowns());

		final CenteredCheckBox zoom = createCheckBox(strings, "zoom", mapEffectsArray);
		zoom.setChecked(preferences.isZoomEnabled());

		final CenteredCheckBox movementIndicator = createCheckBox(strings, "movementIndicator", mapEffectsArray);
		movementIndicator.setChecked(preferences.isMovementIndicatorEnabled());

		final CenteredCheckBox abbreviateNumberEffects = createCheckBox(strings, "abbreviateNumberEffects", mapEffectsArray);
		abbreviateNumberEffects.setChecked(preferences.isAbbreviateNumberEffects());

		final CenteredCheckBox goldenEffect = createCheckBox(strings, "goldenEffect", mapEffectsArray);
		goldenEffect.setChecked(preferences.isShowGoldenEffect());

		// Third section, shown under the "interface" header.
		Array<CenteredCheckBox> interfaceArray = new Array<CenteredCheckBox>();

		final CenteredCheckBox guidingArrow = createCheckBox(strings, "guidingArrow", interfaceArray);
		guidingArrow.setChecked(preferences.isShowGuidingArrow());

		final CenteredCheckBox lifeBarsEffects = createCheckBox(strings, "lifeBarsEffects", interfaceArray);
		lifeBarsEffects.setChecked(preferences.isLifeBarsEffectsEnabled());

		final CenteredCheckBox renderSmallerFlags = createCheckBox(strings, "renderSmallerFlags", interfaceArray);
		renderSmallerFlags.setChecked(preferences.isRenderSmallerFlags());

		final CenteredCheckBox activeQuests = createCheckBox(strings, "activeQuests", interfaceArray);
		activeQuests.setChecked(preferences.isShowActiveQuests());

		final CenteredCheckBox deathExperienceLoss = createCheckBox(strings, "deathExperienceLoss", interfaceArray);
		deathExperienceLoss.setChecked(preferences.isShowDeathExperienceLoss());

		final CenteredCheckBox partyHealthBars = createCheckBox(strings, "partyHealthBars", interfaceArray);
		partyHealthBars.setChecked(preferences.isShowPartyHealthBars());

		final CenteredCheckBox announcementsContrast = createCheckBox(strings, "announcementsContrast", interfaceArray);
		announcementsContrast.setChecked(preferences.isAnnouncementsContrastEnabled());

		final CenteredCheckBox notificationIcons = createCheckBox(strings, "notificationIcons", interfaceArray);
		notificationIcons.setChecked(preferences.isShowNotificationIcons());

		final CenteredCheckBox highlightQuestItems = createCheckBox(strings, "highlightQuestItems", interfaceArray);
		highlightQuestItems.setChecked(preferences.isHighlightQuestItems());

		final CenteredCheckBox highlightRewardItems = createCheckBox(strings, "highlightRewardItems", interfaceArray);
		highlightRewardItems.setChecked(preferences.isHighlightRewardItems());

		final CenteredCheckBox simplifiedLifeBars = createCheckBox(strings, "simplifiedLifeBars", interfaceArray);
		simplifiedLifeBars.setChecked(preferences.isSimplifiedLifeBars());

		final CenteredCheckBox unlockAllContainers = createCheckBox(strings, "unlockAllContainers", interfaceArray);
		unlockAllContainers.setChecked(preferences.isUnlockAllContainers());

		final CenteredCheckBox simplifiedAccessPanel = createCheckBox(strings, "simplifiedAccessPanel", interfaceArray);
		simplifiedAccessPanel.setChecked(preferences.isSimplifiedAccessPanel());

		final CenteredCheckBox progressPanel = createCheckBox(strings, "progressPanel", interfaceArray);
		progressPanel.setChecked(preferences.isShowProgressPanel());

		final CenteredCheckBox centralizeAnnouncements = createCheckBox(strings, "centralizeAnnouncements", interfaceArray);
		centralizeAnnouncements.setChecked(preferences.isCentralizeAnnouncements());

		final CenteredCheckBox gestureHints = createCheckBox(strings, "gestureHints", interfaceArray);
		gestureHints.setChecked(preferences.isShowGestureHints());

		final CenteredCheckBox playerGuidingArrow = createCheckBox(strings, "playerGuidingArrow", interfaceArray);
		playerGuidingArrow.setChecked(preferences.isShowPlayerGuidingArrow());

		final CenteredCheckBox detailedItemAttributes = createCheckBox(strings, "detailedItemAttributes", interfaceArray);
		detailedItemAttributes.setChecked(preferences.isShowDetailedItemAttributes());

		// Fourth section, shown under the "chat" header.
		Array<CenteredCheckBox> chatArray = new Array<CenteredCheckBox>();

		final CenteredCheckBox translatePrivateMessages = createCheckBox(strings, "translatePrivateMessages", chatArray);
		translatePrivateMessages.setChecked(preferences.isTranslatePrivateMessages());

		final CenteredCheckBox translateUsingDeviceLanguage = createCheckBox(strings, "translateUsingDeviceLanguage", chatArray);
		translateUsingDeviceLanguage.setChecked(preferences.isTranslateUsingDeviceLanguage());

		final CenteredCheckBox translateTranslatableContent = createCheckBox(strings, "translateTranslatableContent", chatArray);
		translateTranslatableContent.setChecked(preferences.isTranslateTranslatableContent());

		final CenteredCheckBox notifyIgnoredPlayersMessages = createCheckBox(strings, "notifyIgnoredPlayersMessages", chatArray);
		notifyIgnoredPlayersMessages.setChecked(preferences.isNotifyIgnoredPlayersMessages());

		// Disabled unless dockedChatAvailable. The stored value is still shown.
		final CenteredCheckBox dockedChat = createCheckBox(strings, "dockedChat", chatArray);
		dockedChat.setChecked(preferences.isDockedChat());
		dockedChat.setDisabled(!dockedChatAvailable);

		// The misc section holds a single box, so sorting it changes nothing and addCell leaves it
		// alone on a half row.
		Array<CenteredCheckBox> miscArray = new Array<CenteredCheckBox>();

		final CenteredCheckBox optimizedGameConnection = createCheckBox(strings, "optimizedGameConnection", miscArray);
		optimizedGameConnection.setChecked(preferences.isOptimizedGameConnection());

		// Sorts by the localized label, so the on-screen order follows the current language rather
		// than the key names.
		controlsArray.sort((Comparator<CenteredCheckBox>) (checkBox1, checkBox2) -> compareByText(checkBox1, checkBox2));

		mapEffectsArray.sort((Comparator<CenteredCheckBox>) (checkBox1, checkBox2) -> compareByText(checkBox1, checkBox2));

		interfaceArray.sort((Comparator<CenteredCheckBox>) (checkBox1, checkBox2) -> compareByText(checkBox1, checkBox2));

		chatArray.sort((Comparator<CenteredCheckBox>) (checkBox1, checkBox2) -> compareByText(checkBox1, checkBox2));

		miscArray.sort((Comparator<CenteredCheckBox>) (checkBox1, checkBox2) -> compareByText(checkBox1, checkBox2));

		// Default cell settings (left-aligned, 2 pixels of padding) apply to every cell added
		// afterwards. Headers override the padding with 4.
		Table table = new Table();
		table.defaults().left().pad(2);
		// Sections appear in this fixed order whatever their sorted contents; each call first
		// closes any half row left by the previous one.
		addSection(table, controlsArray, strings.get("controls"));
		addSection(table, mapEffectsArray, strings.get("mapEffects"));
		addSection(table, interfaceArray, strings.get("interface"));
		addSection(table, chatArray, strings.get("chat"));
		addSection(table, miscArray, strings.get("misc"));

		// Setter listeners are attached only here, after every box has been seeded and placed. In
		// libGDX a Button's setChecked fires a ChangeEvent by default, so attaching a
		// ChangeListener earlier would have run every setter with its current value while the
		// panel was being built.
		clickToWalk.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Passes the box's state unchanged. The inversion happens inside setClickToWalk,
				// not here.
				setClickToWalk(clickToWalk.isChecked());
			}
		});

		walkOverTargetPosition.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setWalkOverTargetPosition(walkOverTargetPosition.isChecked());
			}
		});

		hotkeysGrid.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setHotkeysGrid(hotkeysGrid.isChecked());
			}
		});

		hotkeysKeys.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setHotkeysKeys(hotkeysKeys.isChecked());
			}
		});

		lightEffects.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setLightEffects(lightEffects.isChecked());
			}
		});

		weatherEffects.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setWeatherEffects(weatherEffects.isChecked());
			}
		});

		roofs.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setRoofs(roofs.isChecked());
			}
		});

		targetPets.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setTargetPets(targetPets.isChecked());
			}
		});

		drawPetsHealthBars.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setDrawPetsHealthBars(drawPetsHealthBars.isChecked());
			}
		});

		guidingArrow.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setGuidingArrow(guidingArrow.isChecked());
			}
		});

		attackAnimations.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setAttackAnimations(attackAnimations.isChecked());
			}
		});

		flagDetails.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setFlagDetails(flagDetails.isChecked());
			}
		});

		attackButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setAttackButton(attackButton.isChecked());
			}
		});

		// Each change through this box rebuilds or fetches the map font and swaps it on the
		// renderer.
		biggerMapFont.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setBiggerMapFont(biggerMapFont.isChecked());
			}
		});

		staticCamera.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setStaticCamera(staticCamera.isChecked());
			}
		});

		movementBlur.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setMovementBlur(movementBlur.isChecked());
			}
		});

		teleportEffect.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setTeleportEffect(teleportEffect.isChecked());
			}
		});

		// Even when the box is disabled, this listener is attached as for any other box.
		vibration.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setVibration(vibration.isChecked());
			}
		});

		creatureShadows.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setCreatureShadows(creatureShadows.isChecked());
			}
		});

		// Applies immediately through the context's particle system as well as the preference.
		particleEffects.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setParticleEffects(particleEffects.isChecked());
			}
		});

		hotkeysCooldown.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setHotkeysCooldown(hotkeysCooldown.isChecked());
			}
		});

		damageVignette.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setDamageVignette(damageVignette.isChecked());
			}
		});

		movementSmoke.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setMovementSmoke(movementSmoke.isChecked());
			}
		});

		damagedEffect.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setDamagedEffect(damagedEffect.isChecked());
			}
		});

		receivingExperienceEffect.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setReceivingExperienceEffect(receivingExperienceEffect.isChecked());
			}
		});

		lifeBarsEffects.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setLifeBarsEffects(lifeBarsEffects.isChecked());
			}
		});

		fadeNamesInCrowds.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setFadeNamesInCrowds(fadeNamesInCrowds.isChecked());
			}
		});

		renderSmallerFlags.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setRenderSmallerFlags(renderSmallerFlags.isChecked());
			}
		});

		activeQuests.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setActiveQuests(activeQuests.isChecked());
			}
		});

		deathExperienceLoss.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setDeathExperienceLoss(deathExperienceLoss.isChecked());
			}
		});

		partyHealthBars.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setPartyHealthBars(partyHealthBars.isChecked());
			}
		});

		targetMounts.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setTargetMounts(targetMounts.isChecked());
			}
		});

		// Routes to the context settings instead of the world's config.
		correctMissingPixels.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setCorrectMissingPixels(correctMissingPixels.isChecked());
			}
		});

		cooldowns.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setCooldowns(cooldowns.isChecked());
			}
		});

		// Goes through CameraUtils to the renderer's camera holder, in addition to the preference.
		zoom.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setZoom(zoom.isChecked());
			}
		});

		movementIndicator.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setMovementIndicator(movementIndicator.isChecked());
			}
		});

		translatePrivateMessages.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setTranslatePrivateMessages(translatePrivateMessages.isChecked());
			}
		});

		translateUsingDeviceLanguage.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setTranslateUsingDeviceLanguage(translateUsingDeviceLanguage.isChecked());
			}
		});

		translateTranslatableContent.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setTranslateTranslatableContent(translateTranslatableContent.isChecked());
			}
		});

		announcementsContrast.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setAnnouncementsContrast(announcementsContrast.isChecked());
			}
		});

		notificationIcons.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setNotificationIcons(notificationIcons.isChecked());
			}
		});

		// From here on the setter listeners are ActionClickListeners and react through onClick
		// rather than ChangeEvent. Each of these boxes therefore carries two click listeners: the
		// notification one from createCheckBox, added first, and this one.
		autoSwap.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				setAutoSwap(autoSwap.isChecked());
			}
		});

		targetPlayerBlocks.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				// Writes both the preference and the context settings.
				setTargetPlayerBlocks(targetPlayerBlocks.isChecked());
			}
		});

		highlightQuestItems.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				setHighlightQuestItems(highlightQuestItems.isChecked());
			}
		});

		highlightRewardItems.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				setHighlightRewardItems(highlightRewardItems.isChecked());
			}
		});

		simplifiedLifeBars.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				setSimplifiedLifeBars(simplifiedLifeBars.isChecked());
			}
		});

		unlockAllContainers.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				setUnlockAllContainers(unlockAllContainers.isChecked());
			}
		});

		simplifiedAccessPanel.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				// Besides preferences and settings, this path marks the view outdated.
				setSimplifiedAccessPanel(simplifiedAccessPanel.isChecked());
			}
		});

		progressPanel.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				setProgressPanel(progressPanel.isChecked());
			}
		});

		editHotkeysIcon.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				setEditHotkeysIcon(editHotkeysIcon.isChecked());
			}
		});

		touchpad.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				setTouchpad(touchpad.isChecked());
			}
		});

		freeMovement.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				setFreeMovement(freeMovement.isChecked());
			}
		});

		walkAroundObjects.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				setWalkAroundObjects(walkAroundObjects.isChecked());
			}
		});

		ignorePathFinderBlocking.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				setIgnorePathFinderBlocking(ignorePathFinderBlocking.isChecked());
			}
		});

		targetFriendButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				setTargetFriendButton(targetFriendButton.isChecked());
			}
		});

		centralizeAnnouncements.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				setCentralizeAnnouncements(centralizeAnnouncements.isChecked());
			}
		});

		gestureHints.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				setGestureHints(gestureHints.isChecked());
			}
		});

		playerGuidingArrow.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				setPlayerGuidingArrow(playerGuidingArrow.isChecked());
			}
		});

		detailedItemAttributes.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				setDetailedItemAttributes(detailedItemAttributes.isChecked());
			}
		});

		notifyIgnoredPlayersMessages.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				// The box key is notifyIgnoredPlayersMessages, but the setter also updates the
				// world's config field for ignored players.
				setNotifyIgnoredPlayers(notifyIgnoredPlayersMessages.isChecked());
			}
		});

		dockedChat.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				// Triggers the viewport offset recomputation and view invalidation in
				// setDockedChat.
				setDockedChat(dockedChat.isChecked());
			}
		});

		abbreviateNumberEffects.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				// The only setter carrying the shared doc comment on syncing with the world's
				// config. It is reached through a click listener like the rest of this group.
				setAbbreviateNumberEffects(abbreviateNumberEffects.isChecked());
			}
		});

		clickSelfClearsTarget.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				setClickSelfClearsTarget(clickSelfClearsTarget.isChecked());
			}
		});
		
		goldenEffect.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				// Updates the player state as well as the preference.
				setGoldenEffect(goldenEffect.isChecked());
			}
		});

		optimizedGameConnection.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				// Only stores the preference. This is the single entry of the misc section.
				setOptimizedGameConnection(optimizedGameConnection.isChecked());
			}
		});

		// The whole grid scrolls inside a ScrollPanel with the skin's "semiTransparent" style. The
		// outer table caps its preferred height at 420, so a section list taller than that scrolls
		// rather than growing the panel.
		ScrollPanel scrollPane = new ScrollPanel(table, skin, "semiTransparent");
		Table panel = new Table();
		panel.add(scrollPane).prefHeight(420);

		return panel;
	}

	/**
	 * Builds a new Image from the skin's "icon_misc" region on every call, so each caller gets its
	 * own actor.
	 */
	@Override
	public Image getIcon() {
		return new Image(assets.getSkin().getRegion("icon_misc"));
	}
}
