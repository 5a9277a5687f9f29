/*
 * Persists the game client's settings as typed values in a libgdx Preferences object, which is
 * wrapped in a PreferenceStore that every accessor reads from and writes to. Most settings are a
 * getter and setter pair that share one string key, and each getter passes its own fallback, which
 * is a literal, a ClientDefaults value or another setting. Composite keys are built by small
 * private helpers that join parts with "-", so the pair of methods for one setting must build the
 * same key. Structured values are kept as strings: protobuf messages and byte strings are
 * Base64-encoded, and enums are stored by name, by toString() or by their protobuf number. Screen
 * positions and viewport sizes span two keys, and they read as null unless both keys are present.
 */
package app.client;

import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.UUID;

/**
 * Game settings manager which allows to set and retrieves preferences stored on client machine.
 * <br/>
 * List of supported preferences:
 * <ul>
 * <li>requiredId - unique identifier</li>
 * <li>soundVolume - % of maximum sound volume</li>
 * <li>musicVolume - % of maximum music volume</li>
 * <li>vibrationEnabled - if vibration is enabled</li>
 * <li>limitFps - if FPS is limited</li>
 * <li>creatureShadowsEnabled - if creature shadows are enabled</li>
 * <li>attackAnimationsEnabled -  if attack animations are enabled</li>
 * <li>movementBlurEnabled -  if movement blur is enabled</li>
 * <li>lightEffectsEnabled -  if light effects are enabled</li>
 * <li>freeMovementEnabled - if free movement is enabled</li>
 * <li>particleEffectsEnabled -  if particle effects are enabled</li>
 * <li>movementIndicatorEnabled -  if movement indicator is enabled</li>
 * <li>teleportEffectEnabled -  if teleport effect is enabled</li>
 * <li>receivingExperienceEffectEnabled -  if receiving experience effect is enabled</li>
 * <li>movementSmokeEnabled -  if movement smoke effect is enabled</li>
 * <li>lifeBarsEffectsEnabled -  if life bars effects are enabled</li>
 * <li>showMinimap -  if minimap is shown</li>
 * <li>showTouchpad -  if touchpad is shown</li>
 * <li>showProgressPanel - if progress panel is shown</li>
 * <li>showRoofs -  if roofs are shown</li>
 * <li>fullScreenDisplayMode -  what full screen mode is used</li>
 * <li>language - what game language is used</li>
 * <li>touchpadType - what type of touchpad is used</li>
 * <li>touchpadSize - what size of touchpad is used</li>
 * <li>touchpadSensitivity - what sensitivity of touchpad is used</li>
 * <li>touchpadX - what is X position of touchpad</li>
 * <li>touchpadY - what is Y position of touchpad</li>
 * <li>minimapScale -  what current scale of minimap is used</li>
 * <li>hotkeysAlpha -  what current alpha of hotkeys is used</li>
 * <li>hotkeysGridEnabled - if hotkeys grid is visible</li>
 * <li>hotkeys-row-column - what hotkey profile is linked to specified slot</li>
 * <li>hotkeysIndex - what hotkey profile is select for drawing</li>
 * <li>targetFriendButtonSize -  what current size of target friendly button is used</li>
 * <li>showTargetFriendButton -  if target friend button is visible</li>
 * <li>showAttackButton -  if attack button is visible</li>
 * <li>attackButtonSize - what current size of attack button is used</li>
 * <li>targetFriendButtonX-row-column - what is X position of friend button</li>
 * <li>targetFriendButtonY-row-column - what is Y position of friend button</li>
 * <li>attackButtonX-row-column - what is X position of attack button</li>
 * <li>attackButtonY-row-column - what is Y position of attack button</li>
 * <li>attackCreatureStrategy - what strategy should be used for automatic creature attack</li>
 * <li>targetFriendStrategy - what strategy should be used for automatic target friend</li>
 * <li>announcementViewCount-[AnnouncementType] - how many times an announcement from specified type was shown</li>
 * <li>targetPets - if we should target pets</li>
 * <li>targetMounts - if we should target mounts</li>
 * <li>targetPlayerBlocks - if we should target players that block our route</li>
 * <li>autoFriendlyTargetPets - if pets should be auto targeted while automatic friendly targeting</li>
 * <li>autoFriendlyTargetSummons - if summons should be auto targeted while automatic friendly targeting</li>
 * <li>autoFriendlyTargetVocations - what vocations should be auto targeted while automatic friendly targeting</li>
 * <li>autoSwapPlayers - if players should be swapped</li>
 * <li>optimizedGameConnection - if game connection optimizations should be used</li>
 * <li>renderSmallerFlags - if smaller flags should be rendered</li>
 * </ul>
 *
 * @see common.PreferenceStore
 */
public class GameSettings {

    /**
     * Computed once from the Language enum. getLanguage passes it as the fallback name, so a
     * client with no "language" key resolves through the same fromName lookup as a saved choice.
     */
    private static final String defaultLanguageName = app.util.Language.ENGLISH.name();

    /**
     * The only state in this class: every getter and setter goes through this store, so two
     * GameSettings built over the same Preferences see each other's writes.
     */
    private final common.PreferenceStore store;

    /**
     * Wraps the libgdx Preferences once; no setting is read or written here.
     */
    public GameSettings(Preferences preferences) {
        store = new common.PreferenceStore(preferences);
    }

    /**
     * Builds the per-slot key for one coordinate of the friend-target button. For example, ("X",
     * "bottom", 2) gives joinKey("targetFriendButtonX", "bottom") + "-2", which is
     * "targetFriendButtonX-bottom-2".
     */
    private String targetFriendKey(String XOrY, String row, int column) {
        return joinKey("targetFriendButton" + XOrY, row) + "-" + column;
    }

    /**
     * Per-message-kind key. The suffix is whatever EnumNames.nameOf returns for the kind, so
     * isNotifyEnabled and setNotifyEnabled must both go through here to hit the same entry.
     */
    private String notifyKey(app.proto.ChatProto.ChatMessage messageKind) {
        return "notify" + "-" + util.EnumNames.nameOf(messageKind);
    }

    /**
     * Touchpad coordinates use flat keys with no slot part: "X" gives "touchpadX" and "Y" gives
     * "touchpadY".
     */
    private String touchpadKey(String XOrY) {
        return "touchpad" + XOrY;
    }

    /**
     * The one separator rule for composite keys: joinKey("hotkeys", "top") gives "hotkeys-top".
     * Callers append further "-" parts themselves.
     */
    private String joinKey(String key, String value) {
        return key + "-" + value;
    }

    /**
     * Same shape as targetFriendKey with a different prefix. ("Y", "bottom", 0) gives
     * "attackButtonY-bottom-0", so attack and friend-target positions for the same slot never
     * collide.
     */
    private String attackButtonKey(String XOrY, String row, int column) {
        return joinKey("attackButton" + XOrY, row) + "-" + column;
    }

    /**
     * The "translate-" prefix keeps these flags apart from the "notify-" and "show-" flags of the
     * same message kind.
     */
    private String translateKey(app.proto.ChatProto.ChatMessage messageKind) {
        return "translate" + "-" + util.EnumNames.nameOf(messageKind);
    }

    /**
     * Third per-message-kind family. Its flags read true when unset, as the notify flags do.
     */
    private String showKey(app.proto.ChatProto.ChatMessage messageKind) {
        return "show" + "-" + util.EnumNames.nameOf(messageKind);
    }

    /**
     * Puts the column first and the row last. For example, row "top", column "left" and type
     * "Width" give joinKey("leftContainerWidth", "top"), which is "leftContainerWidth-top".
     * Swapping row and column at a call site writes to a different key.
     */
    private String containerKey(String row, String column, String type) {
        return joinKey(column + "Container" + type,  row);
    }

    public boolean isExperimentsApplied() {
        return store.getBoolean("experimentsApplied", false);
    }

    public boolean isShowGuidingArrow() {
        return store.getBoolean("showGuidingArrow", true);
    }

    public boolean isClickToUseEnabled() {
        return store.getBoolean("clickToUseEnabled", false);
    }

    public void setHighlightRewardItems(boolean b) {
        store.putBoolean("highlightRewardItems", b);
    }

    public void setShowGoldenEffect(boolean b) {
        store.putBoolean("showGoldenEffect", b);
    }

    public boolean isFadeNamesInCrowds() {
        return store.getBoolean("fadeNamesInCrowds", true);
    }

    public boolean isShowMinimap() {
        return store.getBoolean("showMinimap", false);
    }

    public boolean isCreatureShadowsEnabled() {
        return store.getBoolean("creatureShadowsEnabled", true);
    }

    /**
     * Saves one hotkey profile into a row/column slot as Base64 text, because the store holds
     * strings and the profile is binary protobuf.
     */
    public void setHotkeySlot(proto.HotkeyData.HotkeyProfile hotkeys, String row, int column) {
        // Must match the key built in getHotkeySlot exactly. Row "top" and column 1 give
        // "hotkeys-top-1".
        final String key = joinKey("hotkeys", row) + "-" + column;
        // Serializes the message to protobuf bytes, then Base64-encodes them into characters that
        // fit a string preference.
        final String data = new String(Base64Coder.encode(hotkeys.toByteArray()));

        store.putString(key, data);
    }

    public void setShowGuidingArrow(boolean b) {
        store.putBoolean("showGuidingArrow", b);
    }

    public boolean isFreeMovementEnabled() {
        return store.getBoolean("freeMovementEnabled", true);
    }

    public boolean isShowNotificationIcons() {
        return store.getBoolean("showNotificationIcons", true);
    }

    public boolean isDamageVignetteEnabled() {
        return store.getBoolean("damageVignetteEnabled", true);
    }

    public void setHotkeysAlpha(float hotkeysAlpha) {
        store.putFloat("hotkeysAlpha", hotkeysAlpha);
    }

    public void setShowMinimap(boolean b) {
        store.putBoolean("showMinimap", b);
    }

    /**
     * Unset, and after clearFullScreenDisplayMode, this returns null, so callers must handle null.
     * The value is the text that DisplayMode.toString() produced when it was saved, not a
     * DisplayMode, so a caller wanting the mode back has to compare this text against toString()
     * of the modes it has.
     */
    public String getFullScreenDisplayMode() {
        return store.getString("fullScreenDisplayMode", null);
    }

    public boolean isShowPartyHealthBars() {
        return store.getBoolean("showPartyHealthBars", true);
    }

    public boolean isDamagedEffectEnabled() {
        return store.getBoolean("damagedEffectEnabled", true);
    }

    public void setHotkeysCooldownEnabled(boolean b) {
        store.putBoolean("hotkeysCooldownEnabled", b);
    }

    public void setShowNotificationIcons(boolean b) {
        store.putBoolean("showNotificationIcons", b);
    }

    public boolean isGestureHintsDisabledAutomatically() {
        return store.getBoolean("gestureHintsDisabledAutomatically", false);
    }

    public boolean isShowPlayerGuidingArrow() {
        return store.getBoolean("showPlayerGuidingArrow", true);
    }

    public boolean isHotkeysCooldownEnabled() {
        return store.getBoolean("hotkeysCooldownEnabled", true);
    }

    public void setHotkeysGridEnabled(boolean b) {
        store.putBoolean("hotkeysGridEnabled", b);
    }

    public void setShowPartyHealthBars(boolean b) {
        store.putBoolean("showPartyHealthBars", b);
    }

    public boolean isHighlightQuestItems() {
        return store.getBoolean("highlightQuestItems", true);
    }

    public boolean isShowProgressPanel() {
        return store.getBoolean("showProgressPanel", true);
    }

    public boolean isHotkeysGridEnabled() {
        return store.getBoolean("hotkeysGridEnabled", true);
    }

    public void setHotkeysIndex(int hotkeysIndex) {
        store.putInteger("hotkeysIndex", hotkeysIndex);
    }

    public void setShowPlayerGuidingArrow(boolean b) {
        store.putBoolean("showPlayerGuidingArrow", b);
    }

    public boolean isHighlightRewardItems() {
        return store.getBoolean("highlightRewardItems", true);
    }

    public boolean isShowRoofs() {
        return store.getBoolean("showRoofs", true);
    }

    public boolean isHotkeysKeysEnabled() {
        // The fallback is asked of ClientDefaults on every read until the user sets a value. After
        // that the stored value wins whatever ClientDefaults would say.
        return store.getBoolean("hotkeysKeysEnabled", ClientDefaults.defaultHotkeysKeysEnabled());
    }

    public void setHotkeysKeysEnabled(boolean b) {
        store.putBoolean("hotkeysKeysEnabled", b);
    }

    public void setShowProgressPanel(boolean b) {
        store.putBoolean("showProgressPanel", b);
    }

    /**
     * Reads the slot written by setHotkeySlot under the same "hotkeys-row-column" key, reversing
     * its Base64 and protobuf steps.
     */
    public proto.HotkeyData.HotkeyProfile getHotkeySlot(String row, int column) {
        final String key = joinKey("hotkeys", row) + "-" + column;
        // A missing key reads as an empty string, which decodes to zero bytes. A protobuf parse of
        // zero bytes yields a message with every field unset.
        final String data = store.getString(key, "");

        // Any failure, such as malformed Base64 or bytes that don't parse as a HotkeyProfile, is
        // caught below, so this never throws and never returns null.
        try {
            return proto.HotkeyData.HotkeyProfile.parseFrom(
                    com.google.protobuf.ByteString.copyFrom(Base64Coder.decode(data)));
        } catch (Exception e) {
            // The default instance stands in for an unreadable slot, so a corrupt entry behaves
            // like an empty one instead of breaking the hotkey bar.
            return proto.HotkeyData.HotkeyProfile.getDefaultInstance();
        }
    }

    public boolean isShowSimplifiedEntranceMenu() {
        return store.getBoolean("showSimplifiedEntranceMenu", true);
    }

    public boolean isLifeBarsEffectsEnabled() {
        return store.getBoolean("lifeBarsEffectsEnabled", true);
    }

    public void setIgnorePathFinderBlocking(boolean b) {
        store.putBoolean("ignorePathFinderBlocking", b);
    }

    public void setShowRoofs(boolean b) {
        store.putBoolean("showRoofs", b);
    }

    /**
     * Reads 1f until set, which is full opacity on the usual 0 to 1 alpha scale. The setter stores
     * whatever float it gets without clamping.
     */
    public float getHotkeysAlpha() {
        return store.getFloat("hotkeysAlpha", 1f);
    }

    public boolean isShowTargetFriendButton() {
        return store.getBoolean("showTargetFriendButton", false);
    }

    public boolean isLightEffectsEnabled() {
        return store.getBoolean("lightEffectsEnabled", true);
    }

    public void setJoinCommunityShown(boolean joinCommunityShown) {
        store.putBoolean("joinCommunityShown", joinCommunityShown);
    }

    public void setShowSimplifiedEntranceMenu(boolean b) {
        store.putBoolean("showSimplifiedEntranceMenu", b);
    }

    /**
     * Index 0 until set. Nothing here checks it against how many profiles exist.
     */
    public int getHotkeysIndex() {
        return store.getInteger("hotkeysIndex", 0);
    }

    public boolean isShowTouchpad() {
        // As with the hotkey-keys flag, the fallback comes from ClientDefaults on each read until
        // a value is stored.
        return store.getBoolean("showTouchpad", ClientDefaults.defaultShowTouchpad());
    }

    public boolean isMovementBlurEnabled() {
        return store.getBoolean("movementBlurEnabled", true);
    }

    /**
     * Stores the constant's name(), so renaming a Language constant would make an older saved
     * value no longer match.
     */
    public void setLanguage(app.util.Language language) {
        store.putString("language", language.name());
    }

    public void setShowTargetFriendButton(boolean b) {
        store.putBoolean("showTargetFriendButton", b);
    }

    public boolean isIgnorePathFinderBlocking() {
        return store.getBoolean("ignorePathFinderBlocking", false);
    }

    public boolean isSimplifiedAccessPanel() {
        return store.getBoolean("simplifiedAccessPanel", true);
    }

    public boolean isMovementSmokeEnabled() {
        return store.getBoolean("movementSmokeEnabled", true);
    }

    public void setLastDailyLogDay(long lastDailyLogDayMillis) {
        store.putLong("lastDailyLogDay", lastDailyLogDayMillis);
    }

    public void setShowTouchpad(boolean b) {
        store.putBoolean("showTouchpad", b);
    }

    public boolean isJoinCommunityShown() {
        return store.getBoolean("joinCommunityShown", false);
    }

    public boolean isSimplifiedLifeBars() {
        return store.getBoolean("simplifiedLifeBars", true);
    }

    public boolean isParticleEffectsEnabled() {
        return store.getBoolean("particleEffectsEnabled", true);
    }

    public void setLastReferralsInfoShownMillis(long lastReferralsInfoShownMillis) {
        store.putLong("lastReferralsInfoShownMillis", lastReferralsInfoShownMillis);
    }

    public void setSimplifiedAccessPanel(boolean b) {
        store.putBoolean("simplifiedAccessPanel", b);
    }

    /**
     * Turns the saved name back into a Language through fromName, with the English name as the
     * fallback when nothing is saved. hasLanguage tells the two cases apart.
     */
    public app.util.Language getLanguage() {
        return app.util.Language.fromName(
                store.getString("language", defaultLanguageName));
    }

    /**
     * Both volumes read 0.25f until set. The setters take any float, so the range is kept by
     * callers, not here.
     */
    public float getSoundVolume() {
        return store.getFloat("soundVolume", 0.25f);
    }

    public boolean isReceivingExperienceEffectEnabled() {
        return store.getBoolean("receivingExperienceEffectEnabled", true);
    }

    public void setLastRulesWarningShownMillis(long time) {
        store.putLong("lastRulesWarningShownMillis", time);
    }

    public void setSimplifiedGame(boolean b) {
        store.putBoolean("simplifiedGame", b);
    }

    /**
     * Reads 0 until setLastDailyLogDay runs. The other "last ... millis" timestamps below use the
     * same 0 fallback.
     */
    public long getLastDailyLogDay() {
        return store.getLong("lastDailyLogDay", 0L);
    }

    /**
     * Mirrors setStorePayments: it reads the Base64 text, decodes it and parses a StorePayments. A
     * missing or corrupt entry gives the default instance instead of an exception.
     */
    public proto.StoreData.StorePayments getStorePayments() {
        final String data = store.getString("storePayments", "");
        try {
            return proto.StoreData.StorePayments.parseFrom(
                    com.google.protobuf.ByteString.copyFrom(Base64Coder.decode(data)));
        } catch (Exception e) {
            return proto.StoreData.StorePayments.getDefaultInstance();
        }
    }

    public boolean isSimplifiedGame() {
        return store.getBoolean("simplifiedGame", false);
    }

    public void setLastSelectedPlayer(String playerName) {
        store.putString("lastSelectedPlayer", playerName);
    }

    public void setSimplifiedLifeBars(boolean b) {
        store.putBoolean("simplifiedLifeBars", b);
    }

    public long getLastReferralsInfoShownMillis() {
        return store.getLong("lastReferralsInfoShownMillis", 0L);
    }

    public boolean isSuggestPerformanceImprovements() {
        return store.getBoolean("suggestPerformanceImprovements", false);
    }

    public boolean isStaticCameraEnabled() {
        return store.getBoolean("staticCameraEnabled", false);
    }

    public void setLastSubscribedServerName(String serverName) {
        store.putString("lastSubscribedServerName", serverName);
    }

    public void setSoundVolume(float value) {
        store.putFloat("soundVolume", value);
    }

    public long getLastRulesWarningShownMillis() {
        return store.getLong("lastRulesWarningShownMillis", 0L);
    }

    public boolean isTakeBossDiedScreenshots() {
        return store.getBoolean("takeBossDiedScreenshots", false);
    }

    public boolean isSubscribedToMapEvent(events.MapEventData.MapEvent event) {
        // The per-event fallback comes from ClientDefaults, so events can start subscribed or
        // unsubscribed until the user makes a choice.
        final boolean isSubscribedToEventByDefault = ClientDefaults.defaultSubscribedToMapEvent(event);
        // Keyed by the event's id, for example "subscribedToMapEvent-7" for id 7, and
        // setSubscribedToMapEvent builds the same string.
        return store.getBoolean("subscribedToMapEvent-"+ event.getId(), isSubscribedToEventByDefault);
    }

    public void setLastSuggestPerformanceImprovementsMillis(long value) {
        store.putLong("lastSuggestPerformanceImprovementsMillis", value);
    }

    public void setStaticCameraEnabled(boolean staticCameraEnabled) {
        store.putBoolean("staticCameraEnabled", staticCameraEnabled);
    }

    public String getLastSelectedPlayer() {
        return store.getString("lastSelectedPlayer", null);
    }

    public boolean isTakeLevelUpScreenshots() {
        // Chained fallback. Until the level-up key itself is set, this follows the general
        // "takeScreenshotsByDefault" switch. Once it is set, the two are independent.
        return store.getBoolean("takeLevelUpScreenshots", isTakeScreenshotsByDefault());
    }

    public boolean isSubscribedToServerBoost(app.proto.BoostProtocol.BoostType boostType) {
        // Keyed by the boost type's protobuf number, not its name, so renaming the constant keeps
        // the saved choice while renumbering it does not.
        return store.getBoolean("subscribedToServerBoost-"+ boostType.getNumber(), false);
    }

    public void setLeftPaddingPx(int leftPaddingPx) {
        store.putInteger("leftPaddingPx", leftPaddingPx);
    }

    public void setStorePayments(proto.StoreData.StorePayments storePayments) {
        // Inverse of getStorePayments: protobuf bytes are Base64-encoded into one string under
        // "storePayments".
        store.putString("storePayments", new String(Base64Coder.encode(storePayments.toByteArray())));
    }

    public String getLastSubscribedServerName() {
        return store.getString("lastSubscribedServerName", "");
    }

    public boolean isTakePetLevelUpScreenshots() {
        return store.getBoolean("takePetLevelUpScreenshots", false);
    }

    public boolean isTeleportEffectEnabled() {
        return store.getBoolean("teleportEffectEnabled", true);
    }

    public void setLifeBarsEffectsEnabled(boolean enabled) {
        store.putBoolean("lifeBarsEffectsEnabled", enabled);
    }

    public void setSubscribedToMapEvent(events.MapEventData.MapEvent event, boolean subscribed) {
        // Builds the same "subscribedToMapEvent-" + id key as the reader, so the two must change
        // together.
        store.putBoolean("subscribedToMapEvent-" + event.getId(), subscribed);
    }

    public long getLastSuggestPerformanceImprovementsMillis() {
        return store.getLong("lastSuggestPerformanceImprovementsMillis", 0L);
    }

    public boolean isTakePlayerDiedInArenaScreenshots() {
        return store.getBoolean("takePlayerDiedInArenaScreenshots", false);
    }

    public boolean isVibrationEnabled() {
        return store.getBoolean("vibrationEnabled", true);
    }

    public void setLightEffectsEnabled(boolean b) {
        store.putBoolean("lightEffectsEnabled", b);
    }

    public void setSubscribedToServerBoost(app.proto.BoostProtocol.BoostType boostType, boolean subscribed) {
        store.putBoolean("subscribedToServerBoost-"+ boostType.getNumber(), subscribed);
    }

    public int getLeftPaddingPx(Viewport screenViewport) {
        // The viewport is only used to compute the fallback. When "leftPaddingPx" exists, the
        // viewport has no effect on the result.
        return store.getInteger("leftPaddingPx", ClientDefaults.defaultLeftPaddingPx(screenViewport));
    }

    public boolean isTakePlayerDiedScreenshots() {
        return store.getBoolean("takePlayerDiedScreenshots", false);
    }

    public boolean isWeatherEffectsEnabled() {
        return store.getBoolean("weatherEffectsEnabled", true);
    }

    public void setLimitFps(boolean b) {
        store.putBoolean("limitFps", b);
    }

    public void setSuggestPerformanceImprovements(boolean value) {
        store.putBoolean("suggestPerformanceImprovements", value);
    }

    /**
     * A build for a mobile store, whose purchases go through the store: the game runs on Android
     * or iOS.
     */
    public boolean isStoreBuild() {
        // Asks the running libgdx Application for its platform, so it works only after the backend
        // has set Gdx.app.
        com.badlogic.gdx.Application.ApplicationType type = com.badlogic.gdx.Gdx.app.getType();
        // Android and iOS count as store builds; desktop, web and any other type do not.
        return type == com.badlogic.gdx.Application.ApplicationType.Android
                || type == com.badlogic.gdx.Application.ApplicationType.iOS;
    }

    public boolean isLimitFps() {
        return store.getBoolean("limitFps", true);
    }

    public boolean isTakeQuestCompletedScreenshots() {
        return store.getBoolean("takeQuestCompletedScreenshots", false);
    }

    public void setAbbreviateNumberEffects(boolean b) {
        store.putBoolean("abbreviateNumberEffects", b);
    }

    public void setLockAutoFriendlyTarget(boolean lockAutoFriendlyTarget) {
        store.putBoolean("lockAutoFriendlyTarget", lockAutoFriendlyTarget);
    }

    public void setTakeBossDiedScreenshots(boolean value) {
        store.putBoolean("takeBossDiedScreenshots", value);
    }

    public boolean isLockAutoFriendlyTarget() {
        return store.getBoolean("lockAutoFriendlyTarget", false);
    }

    public boolean isTakeRareLootDropScreenshots() {
        return store.getBoolean("takeRareLootDropScreenshots", false);
    }

    public void setAnimatedBackground(boolean b) {
        store.putBoolean("animatedBackground", b);
    }

    public void setLockMonsterTarget(boolean lockAttackCreature) {
        store.putBoolean("lockMonsterTarget", lockAttackCreature);
    }

    public void setTakeLevelUpScreenshots(boolean value) {
        store.putBoolean("takeLevelUpScreenshots", value);
    }

    public boolean isLockMonsterTarget() {
        return store.getBoolean("lockMonsterTarget", true);
    }

    public boolean isTakeScreenshotsByDefault() {
        // Also serves as the fallback for isTakeLevelUpScreenshots, so changing it changes the
        // level-up result for users who never set that one.
        return store.getBoolean("takeScreenshotsByDefault", false);
    }

    public void setAnnouncementViewCount(app.proto.AnnouncementProto.AnnouncementType type, int viewCount) {
        // Keyed by the announcement type's id, for example "announcementViewCount-3". The counter
        // is stored as given; incrementing is up to the caller.
        store.putInteger("announcementViewCount-" + type.getId(), viewCount);
    }

    public void setLoginKey(com.google.protobuf.ByteString loginKey) {
        // Stores the raw bytes as Base64 text, so arbitrary binary content fits in a string
        // preference.
        store.putString("loginKey", new String(Base64Coder.encode(loginKey.toByteArray())));
    }

    public void setTakePetLevelUpScreenshots(boolean value) {
        store.putBoolean("takePetLevelUpScreenshots", value);
    }

    public com.google.protobuf.ByteString getLoginKey() {
        // An empty string is both the fallback and the check for "no key stored".
        final String data = store.getString("loginKey", "");
        if (data.isEmpty()) {
            // With nothing stored this returns an empty ByteString, never null, so callers test
            // emptiness instead of null.
            return com.google.protobuf.ByteString.copyFromUtf8("");

        } else {
            // Decodes the Base64 written by setLoginKey. Unlike the protobuf readers, a malformed
            // value here is not caught and the exception reaches the caller.
            return com.google.protobuf.ByteString.copyFrom(Base64Coder.decode(data));
        }
    }

    /**
     * Returns the saved friend-button position for one row/column slot, or null when the slot has
     * none.
     */
    public Vector2 getTargetFriendPosition(String rowName, int columnIndex) {
        final String keyX = targetFriendKey("X", rowName, columnIndex);
        final String keyY = targetFriendKey("Y", rowName, columnIndex);

        // Both coordinates must exist. A slot where only X or only Y was ever written counts as
        // unset, so the 0f fallbacks below are never used as real coordinates.
        if (store.contains(keyX) && store.contains(keyY)) {
            return new Vector2(store.getFloat(keyX, 0f), store.getFloat(keyY, 0f));

        } else {
            return null;
        }
    }

    public void setAnnouncementsContrastEnabled(boolean b) {
        store.putBoolean("announcementsContrastEnabled", b);
    }

    public void setMaxLevelReached(int maxLevelReached) {
        store.putInteger("maxLevelReached", maxLevelReached);
    }

    public void setTakePlayerDiedInArenaScreenshots(boolean value) {
        store.putBoolean("takePlayerDiedInArenaScreenshots", value);
    }

    public int getMaxLevelReached() {
        return store.getInteger("maxLevelReached", 0);
    }

    public void setAttackAnimationsEnabled(boolean b) {
        store.putBoolean("attackAnimationsEnabled", b);
    }

    public void setMinimapScale(int minimapScale) {
        store.putInteger("minimapScale", minimapScale);
    }

    public void setTakePlayerDiedScreenshots(boolean value) {
        store.putBoolean("takePlayerDiedScreenshots", value);
    }

    public int getMinimapScale() {
        // Scale reads 4 until set. The setter stores any int unchecked.
        return store.getInteger("minimapScale", 4);
    }

    public proto.HotkeyData.HotkeySize getTargetFriendButtonSize() {
        // Stored as the enum's protobuf number, with LARGE's number as the fallback, and mapped
        // back through forNumber.
        return proto.HotkeyData.HotkeySize.forNumber(store.getInteger("targetFriendButtonSize", proto.HotkeyData.HotkeySize.LARGE.getNumber()));
    }

    public void setAttackButtonPosition(Vector2 position, String rowName, int columnIndex) {
        // Writes X and Y under separate keys. getAttackButtonPosition needs both keys before it
        // returns a vector.
        store.putFloat(attackButtonKey("X", rowName, columnIndex), position.x);
        store.putFloat(attackButtonKey("Y", rowName, columnIndex), position.y);
    }

    public void setMovementBlurEnabled(boolean b) {
        store.putBoolean("movementBlurEnabled", b);
    }

    public void setTakeQuestCompletedScreenshots(boolean value) {
        store.putBoolean("takeQuestCompletedScreenshots", value);
    }

    public void clear() {
        // Drops every stored setting. After that, getRequiredId creates a new id and every getter
        // falls back to its default.
        store.clear();
    }

    public boolean isMovementIndicatorEnabled() {
        return store.getBoolean("movementIndicatorEnabled", true);
    }

    public proto.TargetingData.TargetFriendStrategy getTargetFriendStrategy() {
        // The strategy is saved as its protobuf number, with 1 as the fallback when nothing is
        // stored.
        final int value = store.getInteger("targetFriendStrategy", 1);
        final proto.TargetingData.TargetFriendStrategy strategy = proto.TargetingData.TargetFriendStrategy.forNumber(value);

        // forNumber returns null for a number with no constant, for example one saved by a build
        // whose enum had more values, and that case becomes FRIEND_WITH_LEAST_HEALTH.
        return strategy != null ? strategy :
                proto.TargetingData.TargetFriendStrategy.FRIEND_WITH_LEAST_HEALTH;
    }

    public void setAttackButtonSize(proto.HotkeyData.HotkeySize size) {
        // Saved as the protobuf number, which getAttackButtonSize maps back through forNumber.
        store.putInteger("attackButtonSize", size.getNumber());
    }

    public void setMovementIndicatorEnabled(boolean b) {
        store.putBoolean("movementIndicatorEnabled", b);
    }

    public void setTakeRareLootDropScreenshots(boolean value) {
        store.putBoolean("takeRareLootDropScreenshots", value);
    }

    public void clearFullScreenDisplayMode() {
        // Removing the key, instead of writing an empty string, makes getFullScreenDisplayMode
        // return its null fallback again.
        store.remove("fullScreenDisplayMode");
    }

    public float getMusicVolume() {
        return store.getFloat("musicVolume", 0.25f);
    }

    public boolean isTargetMounts() {
        return store.getBoolean("targetMounts", false);
    }

    public void setAttackCreatureStrategy(proto.TargetingData.AttackCreatureStrategy strategy) {
        // Saved as the protobuf number, which getAttackCreatureStrategy maps back.
        store.putInteger("attackCreatureStrategy", strategy.getNumber());
    }

    public void setMovementSmokeEnabled(boolean b) {
        store.putBoolean("movementSmokeEnabled", b);
    }

    public void setTakeScreenshotsByDefault(boolean takeScreenshotsByDefault) {
        store.putBoolean("takeScreenshotsByDefault", takeScreenshotsByDefault);
    }

    public void clearLoginKey() {
        // Removes the key entirely, so getLoginKey takes its empty-string path and returns an
        // empty ByteString.
        store.remove("loginKey");

    }

    public long getNextRateUsTimestampMillis() {
        return store.getLong("nextRateUsTimestampMillis", 0L);
    }

    public boolean isTargetPets() {
        return store.getBoolean("targetPets", false);
    }

    public void setAutoFriendlyTargetPartyOnly(boolean b) {
        store.putBoolean("autoFriendlyTargetPartyOnly", b);
    }

    public void setMusicVolume(float value) {
        store.putFloat("musicVolume", value);
    }

    public void setTargetFriendPosition(Vector2 position, String rowName, int columnIndex) {
        // Same two-key layout as the attack button, built with the friend-button prefix.
        store.putFloat(targetFriendKey("X", rowName, columnIndex), position.x);
        store.putFloat(targetFriendKey("Y", rowName, columnIndex), position.y);
    }

    public boolean isAbbreviateNumberEffects() {
        return store.getBoolean("abbreviateNumberEffects", true);
    }

    public boolean isNotifyEnabled(app.proto.ChatProto.ChatMessage messageKind) {
        // Notifications read as on for any message kind never set; only an explicit false turns
        // one off.
        return store.getBoolean(notifyKey(messageKind), true);
    }

    public boolean isTargetPlayerBlocks() {
        return store.getBoolean("targetPlayerBlocks", false);
    }

    public void setAutoFriendlyTargetPets(boolean b) {
        store.putBoolean("autoFriendlyTargetPets", b);
    }

    public void setNextRateUsTimestampMillis(long value) {
        store.putLong("nextRateUsTimestampMillis", value);
    }

    public void setTargetFriendButtonSize(proto.HotkeyData.HotkeySize size) {
        store.putInteger("targetFriendButtonSize", size.getNumber());
    }

    public String getObfuscatedAccountId() {
        // Java evaluates the generate() argument before the lookup, so a new candidate id is
        // created on every call, even when a value is already stored.
        String accountId = store.getString("obfuscatedAccountId", common.AccountIdGenerator.generate());
        // Writes back whatever the store returned, so the first call saves the generated id and
        // later calls read that same value.
        store.putString("obfuscatedAccountId", accountId);

        return accountId;
    }

    public Vector2 getTouchpadPosition() {
        final String keyX = touchpadKey("X");
        final String keyY = touchpadKey("Y");

        // Same rule as the button positions: the touchpad counts as placed only when both
        // "touchpadX" and "touchpadY" exist, otherwise the result is null.
        if (store.contains(keyX) && store.contains(keyY)) {
            return new Vector2(store.getFloat(keyX, 0f), store.getFloat(keyY, 0f));

        } else {
            return null;
        }
    }

    public void setAutoFriendlyTargetSummons(boolean b) {
        store.putBoolean("autoFriendlyTargetSummons", b);
    }

    public void setNotifyEnabled(app.proto.ChatProto.ChatMessage messageKind, boolean notify) {
        store.putBoolean(notifyKey(messageKind), notify);
    }

    public void setTargetFriendStrategy(proto.TargetingData.TargetFriendStrategy strategy) {
        store.putInteger("targetFriendStrategy", strategy.getNumber());
    }

    public String getRequiredId() {
        // Creates the id lazily: a random UUID string is written the first time, so every later
        // call returns the same id until the preferences are cleared.
        if (!store.contains("requiredId")) {
            store.putString("requiredId", UUID.randomUUID().toString());
        }
        // The "unknown" fallback is only reached if the write above did not take effect in the
        // store.
        return store.getString("requiredId", "unknown");
    }

    public boolean isNotifyIgnoredPlayersMessages() {
        return store.getBoolean("notifyIgnoredPlayersMessages", false);
    }

    public void setAutoFriendlyTargetVocations(int vocations) {
        store.putInteger("autoFriendlyTargetVocations", vocations);
    }

    public void setNotifyIgnoredPlayersMessages(boolean b) {
        store.putBoolean("notifyIgnoredPlayersMessages", b);
    }

    public void setTargetMounts(boolean b) {
        store.putBoolean("targetMounts", b);
    }

    public boolean isAnimatedBackground() {
        return store.getBoolean("animatedBackground", true);
    }

    public boolean isOptimizedGameConnection() {
        return store.getBoolean("optimizedGameConnection", false);
    }

    public float getTouchpadSensitivity() {
        return store.getFloat("touchpadSensitivity", 1.0f);
    }

    public void setAutoSwapPlayers(boolean b) {
        store.putBoolean("autoSwapPlayers", b);
    }

    public void setOptimizedGameConnection(boolean b) {
        store.putBoolean("optimizedGameConnection", b);
    }

    public void setTargetPets(boolean b) {
        store.putBoolean("targetPets", b);
    }

    public int getAnnouncementViewCount(app.proto.AnnouncementProto.AnnouncementType type) {
        // Reads 0 for an announcement type never counted, under the same id-based key as the
        // setter.
        return store.getInteger("announcementViewCount-" + type.getId(), 0);
    }

    public layout.Size getOverlayWidgetsViewportSize() {
        // -1 is the "not saved" sentinel for both dimensions.
        final int w = store.getInteger("overlayWidgetsViewportSizeWidth", -1);
        final int h = store.getInteger("overlayWidgetsViewportSizeHeight", -1);

        // Both dimensions must be present: a saved width with a missing height gives null. A
        // stored -1 also reads as unset.
        if (w != -1 && h != -1) {
            return layout.Size.of(w, h);
        } else {
            return null;
        }
    }

    public float getTouchpadSize() {
        // Reads 0f until set. This class gives no meaning to zero; callers decide what to do with
        // it.
        return store.getFloat("touchpadSize", 0f);
    }

    public void setAutoscalingEnabled(boolean b) {
        store.putBoolean("autoscalingEnabled", b);
    }

    public void setOverlayWidgetsViewportSize(layout.Size size) {
        // Writes the two dimensions as separate integer keys, which the getter needs together.
        store.putInteger("overlayWidgetsViewportSizeWidth", size.getWidth());
        store.putInteger("overlayWidgetsViewportSizeHeight", size.getHeight());
    }

    public void setTargetPlayerBlocks(boolean b) {
        store.putBoolean("targetPlayerBlocks", b);
    }

    public boolean isAnnouncementsContrastEnabled() {
        return store.getBoolean("announcementsContrastEnabled", true);
    }

    public boolean isPlayerMustLeaveGlobalWar(String enemyGuildId) {
        // Per-guild flag. Guild id "g1" gives the key "playerMustLeaveGlobalWar-g1", which reads
        // false until set.
        return store.getBoolean(joinKey("playerMustLeaveGlobalWar", enemyGuildId),false);
    }

    public proto.ControlState.ControlMode getTouchpadType() {
        // Starts from the ClientDefaults type, which is both the lookup fallback and the value
        // returned if parsing fails.
        proto.ControlState.ControlMode value = ClientDefaults.defaultTouchpadType();
        // Stored as the enum's toString() text by setTouchpadType, with the default's text as the
        // fallback.
        final String valueName = store.getString(
                "touchpadType", value.toString());
        try {
            // valueOf matches constant names, so a saved name that no constant has throws
            // IllegalArgumentException, and the catch keeps the default.
            value = proto.ControlState.ControlMode.valueOf(valueName);

        } catch (IllegalArgumentException e) {
            // if enum valueName cannot be found in preferences (for any reason) then default
            // value is returned
        }
        return value;
    }

    public void setBackKeyEnabled(boolean backKeyEnabled) {
        store.putBoolean("backKeyEnabled", backKeyEnabled);
    }

    public void setParticleEffectsEnabled(boolean particleEffectsEnabled) {
        store.putBoolean("particleEffectsEnabled", particleEffectsEnabled);
    }

    public void setTeleportEffectEnabled(boolean teleportEffectEnabled) {
        store.putBoolean("teleportEffectEnabled", teleportEffectEnabled);
    }

    public Vector2 getAttackButtonPosition(String rowName, int columnIndex) {
        final String keyX = attackButtonKey("X", rowName, columnIndex);
        final String keyY = attackButtonKey("Y", rowName, columnIndex);

        // Same rule as the other positions: both keys must exist, otherwise null.
        if (store.contains(keyX) && store.contains(keyY)) {
            return new Vector2(store.getFloat(keyX, 0f), store.getFloat(keyY, 0f));

        } else {
            return null;
        }
    }

    public boolean isTranslateEnabled(app.proto.ChatProto.ChatMessage messageKind) {
        // The fallback depends on the message kind through ClientDefaults, unlike the notify and
        // show flags, which read true when unset.
        return store.getBoolean(translateKey(messageKind), ClientDefaults.defaultTranslateEnabled(messageKind));
    }

    public void setCentralizeAnnouncements(boolean b) {
        store.putBoolean("centralizeAnnouncements", b);
    }

    public void setPendingPayment(boolean b) {
        store.putBoolean("pendingPayment", b);
    }

    public void setTouchpadPosition(Vector2 position) {
        // Writes the two flat touchpad keys that getTouchpadPosition checks for together.
        store.putFloat(touchpadKey("X"), position.x);
        store.putFloat(touchpadKey("Y"), position.y);
    }

    public boolean isRegisterCompleted() {
        return store.getBoolean("registerCompleted", false);
    }

    public void setClickSelfClearsTarget(boolean b) {
        store.putBoolean("clickSelfClearsTarget", b);
    }

    public void setPlayerMustLeaveGlobalWar(String enemyGuildId, boolean b) {
        store.putBoolean(joinKey("playerMustLeaveGlobalWar", enemyGuildId), b);
    }

    public void setTouchpadSensitivity(float value) {
        store.putFloat("touchpadSensitivity", value);
    }

    public proto.HotkeyData.HotkeySize getAttackButtonSize() {
        // Same encoding as the friend button size: the stored protobuf number is read with LARGE's
        // number as the fallback.
        return proto.HotkeyData.HotkeySize.forNumber(store.getInteger("attackButtonSize", proto.HotkeyData.HotkeySize.LARGE.getNumber()));
    }

    public boolean isRenderSmallerFlags() {
        return store.getBoolean("renderSmallerFlags", false);
    }

    public boolean isTranslatePrivateMessages() {
        return store.getBoolean("translatePrivateMessages", true);
    }

    public void setClickToUseEnabled(boolean b) {
        store.putBoolean("clickToUseEnabled", b);
    }

    public void setReceivingExperienceEffectEnabled(boolean receivingExperienceEffectEnabled) {
        store.putBoolean("receivingExperienceEffectEnabled", receivingExperienceEffectEnabled);
    }

    public void setTouchpadSize(float value) {
        store.putFloat("touchpadSize", value);
    }

    public proto.TargetingData.AttackCreatureStrategy getAttackCreatureStrategy() {
        // Saved protobuf number, read with 1 as the fallback.
        final int value = store.getInteger("attackCreatureStrategy", 1);
        final proto.TargetingData.AttackCreatureStrategy strategy = proto.TargetingData.AttackCreatureStrategy.forNumber(value);

        // A number with no matching constant falls back to CLOSEST_MONSTER, so this getter does
        // not return null.
        return strategy != null ? strategy :
                proto.TargetingData.AttackCreatureStrategy.CLOSEST_MONSTER;
    }

    public int getRightPaddingPx(Viewport screenViewport) {
        // Mirrors getLeftPaddingPx: the viewport only feeds the fallback while "rightPaddingPx" is
        // unset.
        return store.getInteger("rightPaddingPx", ClientDefaults.defaultRightPaddingPx(screenViewport));
    }

    public boolean isTranslateTranslatableContent() {
        return store.getBoolean("translateTranslatableContent", true);
    }

    public void setContainerPosition(String row, String column, Vector2 size) {
        // Stores the vector's x under the "Width" key and its y under the "Height" key of the
        // row/column slot. getContainerPosition reads them back into a vector with the same x and
        // y.
        store.putFloat(containerKey(row, column, "Width"), size.x);
        store.putFloat(containerKey(row, column, "Height"), size.y);
    }

    public void setRegisterCompleted(boolean b) {
        store.putBoolean("registerCompleted", b);
    }

    /**
     * True unless the cross touchpad is chosen, so the round one is offered by default.
     */
    public boolean prefersRoundTouchpad() {
        return getTouchpadType() != proto.ControlState.ControlMode.CROSS;
    }

    public void setTouchpadType(proto.ControlState.ControlMode controlMode) {
        // Saved as toString() text, which getTouchpadType parses back with valueOf.
        store.putString("touchpadType", controlMode.toString());
    }

    public boolean isAutoFriendlyTargetPartyOnly() {
        return store.getBoolean("autoFriendlyTargetPartyOnly", false);
    }

    public int getShortcutKey(ShortcutAction action) {
        // Key is the action's name followed by "ShortcutKey". Until rebound, the action's own
        // default key code is returned.
        return store.getInteger(action.getName() + "ShortcutKey", action.getDefaultKeyCode());
    }

    public boolean isTranslateUsingDeviceLanguage() {
        return store.getBoolean("translateUsingDeviceLanguage", true);
    }

    public void setCorrectMissingPixels(boolean b) {
        store.putBoolean("correctMissingPixels", b);
    }

    public void setRenderSmallerFlags(boolean renderSmallerFlags) {
        store.putBoolean("renderSmallerFlags", renderSmallerFlags);
    }

    public void setTranslateEnabled(app.proto.ChatProto.ChatMessage messageKind, boolean translate) {
        store.putBoolean(translateKey(messageKind), translate);
    }

    public boolean isAutoFriendlyTargetPets() {
        return store.getBoolean("autoFriendlyTargetPets", false);
    }

    public boolean isShowActiveQuests() {
        return store.getBoolean("showActiveQuests", false);
    }

    public boolean isTutorialCompleted() {
        return store.getBoolean("tutorialCompleted", false);
    }

    public void setCreatureShadowsEnabled(boolean b) {
        store.putBoolean("creatureShadowsEnabled", b);
    }

    public void setRightPaddingPx(int rightPaddingPx) {
        store.putInteger("rightPaddingPx", rightPaddingPx);
    }

    public void setTranslatePrivateMessages(boolean b) {
        store.putBoolean("translatePrivateMessages", b);
    }

    public boolean isAutoFriendlyTargetSummons() {
        return store.getBoolean("autoFriendlyTargetSummons", false);
    }

    public boolean isShowAttackButton() {
        return store.getBoolean("showAttackButton", true);
    }

    public boolean isUnlockAllContainers() {
        return store.getBoolean("unlockAllContainers", false);
    }

    public void setDailyLogCount(int dailyLogCount) {
        store.putInteger("dailyLogCount", dailyLogCount);
    }

    public void setShortcutKey(ShortcutAction action, int keyCode) {
        // Builds the same name-based key as getShortcutKey, so renaming an action's name orphans
        // its saved binding.
        store.putInteger(action.getName() + "ShortcutKey", keyCode);
    }

    public void setTranslateTranslatableContent(boolean b) {
        store.putBoolean("translateTranslatableContent", b);
    }

    public int getAutoFriendlyTargetVocations() {
        // Stored as a single int, with VocationDefaults.DEFAULT_VOCATIONS as the fallback.
        return store.getInteger("autoFriendlyTargetVocations", VocationDefaults.DEFAULT_VOCATIONS);
    }

    public boolean isShowEnabled(app.proto.ChatProto.ChatMessage messageKind) {
        // Message kinds are shown unless explicitly hidden.
        return store.getBoolean(showKey(messageKind), true);
    }

    public boolean isUseBiggerMapFont() {
        // Fallback taken from ClientDefaults on each read while unset.
        return store.getBoolean("useBiggerMapFont", ClientDefaults.defaultUseBiggerMapFont());
    }

    public void setDamageVignetteEnabled(boolean b) {
        store.putBoolean("damageVignetteEnabled", b);
    }

    public void setShowActiveQuests(boolean showActiveQuests) {
        store.putBoolean("showActiveQuests", showActiveQuests);
    }

    public void setTranslateUsingDeviceLanguage(boolean b) {
        store.putBoolean("translateUsingDeviceLanguage", b);
    }

    public boolean isAutoSwapPlayers() {
        return store.getBoolean("autoSwapPlayers", true);
    }

    public boolean isWalkAroundObjectsEnabled() {
        // Fallback taken from ClientDefaults on each read while unset.
        return store.getBoolean("walkAroundObjectsEnabled", ClientDefaults.defaultWalkAroundObjectsEnabled());
    }

    public void setDamagedEffectEnabled(boolean b) {
        store.putBoolean("damagedEffectEnabled", b);
    }

    public void setShowAttackButton(boolean showAttackButton) {
        store.putBoolean("showAttackButton", showAttackButton);
    }

    public void setTutorialCompleted(boolean tutorialCompleted) {
        store.putBoolean("tutorialCompleted", tutorialCompleted);
    }

    public boolean isCentralizeAnnouncements() {
        return store.getBoolean("centralizeAnnouncements", false);
    }

    public boolean isShowCooldowns() {
        return store.getBoolean("showCooldowns", true);
    }

    public boolean isWalkOverTargetPosition() {
        return store.getBoolean("walkOverTargetPosition", false);
    }

    public void setDockedChat(boolean b) {
        store.putBoolean("dockedChat", b);
    }

    public void setShowEnabled(app.proto.ChatProto.ChatMessage messageKind, boolean show) {
        store.putBoolean(showKey(messageKind), show);
    }

    public void setUnlockAllContainers(boolean unlockAllContainers) {
        store.putBoolean("unlockAllContainers", unlockAllContainers);
    }

    public boolean isClickSelfClearsTarget() {
        return store.getBoolean("clickSelfClearsTarget", true);
    }

    public boolean isShowDeathExperienceLoss() {
        return store.getBoolean("showDeathExperienceLoss", false);
    }

    public layout.Size getWidgetsViewportSize() {
        // Same -1 sentinel scheme as the overlay widgets viewport size, under separate keys.
        final int w = store.getInteger("widgetsViewportSizeWidth", -1);
        final int h = store.getInteger("widgetsViewportSizeHeight", -1);

        // Needs both dimensions; otherwise it returns null.
        if (w != -1 && h != -1) {
            return layout.Size.of(w, h);
        } else {
            return null;
        }
    }

    public void setDrawPetsHealthBars(boolean b) {
        store.putBoolean("drawPetsHealthBars", b);
    }

    public void setShowCooldowns(boolean b) {
        store.putBoolean("showCooldowns", b);
    }

    public void setUseBiggerMapFont(boolean b) {
        store.putBoolean("useBiggerMapFont", b);
    }

    public Vector2 getContainerPosition(String row, String column) {
        // Keys come from containerKey, with column first: row "top" and column "left" read
        // "leftContainerWidth-top" and "leftContainerHeight-top".
        final String keyWidth = containerKey(row, column, "Width");
        final String keyHeight = containerKey(row, column, "Height");

        // Both keys are required, as for the button positions; otherwise the result is null.
        if (store.contains(keyWidth) && store.contains(keyHeight)) {
            return new Vector2(store.getFloat(keyWidth, 0f), store.getFloat(keyHeight, 0f));

        } else {
            return null;
        }
    }

    public boolean isShowDetailedItemAttributes() {
        return store.getBoolean("showDetailedItemAttributes", true);
    }

    public boolean isZoomEnabled() {
        return store.getBoolean("zoomEnabled", true);
    }

    public void setExperimentsApplied(boolean b) {
        store.putBoolean("experimentsApplied", b);
    }

    public void setShowDeathExperienceLoss(boolean showDeathExperienceLoss) {
        store.putBoolean("showDeathExperienceLoss", showDeathExperienceLoss);
    }

    public void setVibrationEnabled(boolean b) {
        store.putBoolean("vibrationEnabled", b);
    }

    public boolean isShowEditHotkeysIcon() {
        return store.getBoolean("showEditHotkeysIcon", false);
    }

    public boolean hasLanguage() {
        // Only checks that the key exists. getLanguage still returns the English fallback when
        // this is false.
        return store.contains("language");
    }

    public boolean hasSeenWelcome() {
        return store.getBoolean("seenWelcome", false);
    }

    public void setSeenWelcome(boolean seenWelcome) {
        store.putBoolean("seenWelcome", seenWelcome);
    }

    public void setFadeNamesInCrowds(boolean b) {
        store.putBoolean("fadeNamesInCrowds", b);
    }

    public void setShowDetailedItemAttributes(boolean b) {
        store.putBoolean("showDetailedItemAttributes", b);
    }

    public void setWalkAroundObjectsEnabled(boolean b) {
        store.putBoolean("walkAroundObjectsEnabled", b);
    }

    public boolean isCorrectMissingPixels() {
        return store.getBoolean("correctMissingPixels", true);
    }

    public boolean isShowEmail() {
        return store.getBoolean("showEmail", true);
    }

    public boolean isPendingPayment() {
        return store.getBoolean("pendingPayment", false);
    }

    public void setFreeMovementEnabled(boolean b) {
        store.putBoolean("freeMovementEnabled", b);
    }

    public void setShowEditHotkeysIcon(boolean showEditHotkeysIcon) {
        store.putBoolean("showEditHotkeysIcon", showEditHotkeysIcon);
    }

    public void setWalkOverTargetPosition(boolean walkOverTargetPosition) {
        store.putBoolean("walkOverTargetPosition", walkOverTargetPosition);
    }

    public int getDailyLogCount() {
        return store.getInteger("dailyLogCount", 0);
    }

    public boolean isShowFlagDetails() {
        return store.getBoolean("showFlagDetails", true);
    }

    public boolean isAttackAnimationsEnabled() {
        return store.getBoolean("attackAnimationsEnabled", true);
    }

    public void setFullScreenDisplayMode(Graphics.DisplayMode displayMode) {
        // Saves the mode's toString() text, which getFullScreenDisplayMode returns as a plain
        // string.
        store.putString("fullScreenDisplayMode", displayMode.toString());
    }

    public void setShowEmail(boolean b) {
        store.putBoolean("showEmail", b);
    }

    public void setWeatherEffectsEnabled(boolean enabled) {
        store.putBoolean("weatherEffectsEnabled", enabled);
    }

    public boolean isDockedChat() {
        return store.getBoolean("dockedChat", false);
    }

    public boolean isShowGestureHints() {
        return store.getBoolean("showGestureHints", true);
    }

    public boolean isAutoscalingEnabled() {
        return store.getBoolean("autoscalingEnabled", true);
    }

    public void setGestureHintsDisabledAutomatically(boolean value) {
        store.putBoolean("gestureHintsDisabledAutomatically", value);
    }

    public void setShowFlagDetails(boolean b) {
        store.putBoolean("showFlagDetails", b);
    }

    public void setWidgetsViewportSize(layout.Size size) {
        // Pairs with getWidgetsViewportSize. Writing -1 for either dimension makes the getter
        // report no size.
        store.putInteger("widgetsViewportSizeWidth", size.getWidth());
        store.putInteger("widgetsViewportSizeHeight", size.getHeight());
    }

    public boolean isDrawPetsHealthBars() {
        return store.getBoolean("drawPetsHealthBars", false);
    }

    public boolean isShowGoldenEffect() {
        return store.getBoolean("showGoldenEffect", true);
    }

    public boolean isBackKeyEnabled() {
        // The back key reads as enabled until set otherwise.
        return store.getBoolean("backKeyEnabled", true);
    }

    public void setHighlightQuestItems(boolean b) {
        store.putBoolean("highlightQuestItems", b);
    }

    public void setShowGestureHints(boolean showGestureHints) {
        store.putBoolean("showGestureHints", showGestureHints);
    }

    public void setZoomEnabled(boolean showZoomPanel) {
        // The parameter is stored under "zoomEnabled", the same key that isZoomEnabled reads.
        store.putBoolean("zoomEnabled", showZoomPanel);
    }
}
