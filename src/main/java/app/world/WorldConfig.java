package app.world;

/**
 * The display and gameplay options of the world, copied from the settings when the world is
 * entered.
 */
public class WorldConfig {
    private boolean creatureNames;
    private boolean healthBars;
    private boolean manaBars;
    private boolean damageNumbers;
    private boolean healNumbers;
    private boolean experienceGain;
    private boolean lootMessages;
    private boolean statusMessages;
    private boolean spellEffects;
    private boolean speechBubbles;
    private boolean targetFrame;
    private boolean creatureOutlines;
    private boolean autoAttack;
    private boolean autoLoot;
    private boolean chaseMode;
    private boolean screenShake;
    private boolean lightEffects;
    private boolean zoomLevel;
    private boolean weatherEffects;
    private boolean playerIcons;
    private boolean pathMarkers;
    private boolean cooldowns;
    private boolean brightness;
    private boolean fpsCounter;
    private boolean nameVisible;
    private boolean showPlayers = true;
    private boolean notifyIgnoredPlayers;
    private boolean playerGuidingArrow;
    private boolean zoom;

    public boolean isCreatureNames() {
        return creatureNames;
    }

    public void setCreatureNames(boolean creatureNames) {
        this.creatureNames = creatureNames;
    }
    public boolean isHealthBars() {
        return healthBars;
    }

    public void setHealthBars(boolean healthBars) {
        this.healthBars = healthBars;
    }
    public boolean isManaBars() {
        return manaBars;
    }

    public void setManaBars(boolean manaBars) {
        this.manaBars = manaBars;
    }
    public boolean isDamageNumbers() {
        return damageNumbers;
    }

    public void setDamageNumbers(boolean damageNumbers) {
        this.damageNumbers = damageNumbers;
    }
    public boolean isHealNumbers() {
        return healNumbers;
    }

    public void setHealNumbers(boolean healNumbers) {
        this.healNumbers = healNumbers;
    }
    public boolean isExperienceGain() {
        return experienceGain;
    }

    public void setExperienceGain(boolean experienceGain) {
        this.experienceGain = experienceGain;
    }
    public boolean isLootMessages() {
        return lootMessages;
    }

    public void setLootMessages(boolean lootMessages) {
        this.lootMessages = lootMessages;
    }
    public boolean isStatusMessages() {
        return statusMessages;
    }

    public void setStatusMessages(boolean statusMessages) {
        this.statusMessages = statusMessages;
    }
    public boolean isSpellEffects() {
        return spellEffects;
    }

    public void setSpellEffects(boolean spellEffects) {
        this.spellEffects = spellEffects;
    }
    public boolean isSpeechBubbles() {
        return speechBubbles;
    }

    public void setSpeechBubbles(boolean speechBubbles) {
        this.speechBubbles = speechBubbles;
    }
    public boolean isTargetFrame() {
        return targetFrame;
    }

    public void setTargetFrame(boolean targetFrame) {
        this.targetFrame = targetFrame;
    }
    public boolean isCreatureOutlines() {
        return creatureOutlines;
    }

    public void setCreatureOutlines(boolean creatureOutlines) {
        this.creatureOutlines = creatureOutlines;
    }
    public boolean isAutoAttack() {
        return autoAttack;
    }

    public void setAutoAttack(boolean autoAttack) {
        this.autoAttack = autoAttack;
    }
    public boolean isAutoLoot() {
        return autoLoot;
    }

    public void setAutoLoot(boolean autoLoot) {
        this.autoLoot = autoLoot;
    }
    public boolean isChaseMode() {
        return chaseMode;
    }

    public void setChaseMode(boolean chaseMode) {
        this.chaseMode = chaseMode;
    }
    public boolean isScreenShake() {
        return screenShake;
    }

    public void setScreenShake(boolean screenShake) {
        this.screenShake = screenShake;
    }
    public boolean isLightEffects() {
        return lightEffects;
    }

    public void setLightEffects(boolean lightEffects) {
        this.lightEffects = lightEffects;
    }
    public boolean isZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(boolean zoomLevel) {
        this.zoomLevel = zoomLevel;
    }
    public boolean isWeatherEffects() {
        return weatherEffects;
    }

    public void setWeatherEffects(boolean weatherEffects) {
        this.weatherEffects = weatherEffects;
    }
    public boolean isPlayerIcons() {
        return playerIcons;
    }

    public void setPlayerIcons(boolean playerIcons) {
        this.playerIcons = playerIcons;
    }
    public boolean isPathMarkers() {
        return pathMarkers;
    }

    public void setPathMarkers(boolean pathMarkers) {
        this.pathMarkers = pathMarkers;
    }
    public boolean isCooldowns() {
        return cooldowns;
    }

    public void setCooldowns(boolean cooldowns) {
        this.cooldowns = cooldowns;
    }
    public boolean isBrightness() {
        return brightness;
    }

    public void setBrightness(boolean brightness) {
        this.brightness = brightness;
    }
    public boolean isFpsCounter() {
        return fpsCounter;
    }

    public void setFpsCounter(boolean fpsCounter) {
        this.fpsCounter = fpsCounter;
    }

    /**
     * Whether messages of ignored players are reported.
     */
    public void setNotifyIgnoredPlayers(boolean notifyIgnoredPlayers) {
        this.notifyIgnoredPlayers = notifyIgnoredPlayers;
    }

    public boolean isGuideArrowsEnabled() {
        return playerGuidingArrow;
    }

    public void setPlayerGuidingArrow(boolean playerGuidingArrow) {
        this.playerGuidingArrow = playerGuidingArrow;
    }

    public void setZoom(boolean zoom) {
        this.zoom = zoom;
    }

    /**
     * Whether the player's own name carries the "you" suffix; no option turns it on yet.
     */
    public boolean isNameVisible() {
        return nameVisible;
    }

    /**
     * Whether other players are drawn; no option turns it off yet.
     */
    public boolean isShowPlayers() {
        return showPlayers;
    }
}
