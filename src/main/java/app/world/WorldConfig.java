package app.world;

/**
 * The display and gameplay options of the world, each under its option's name, copied from the
 * settings when the world is entered and set again by More options.
 */
public class WorldConfig {
    private boolean drawPetsHealthBars;
    private boolean abbreviateNumberEffects;
    private boolean receivingExperienceEffect;
    private boolean damageVignette;
    private boolean movementSmoke;
    private boolean creatureShadows;
    private boolean attackAnimations;
    private boolean damagedEffect;
    private boolean lightEffects;
    private boolean staticCamera;
    private boolean movementIndicator;
    private boolean movementBlur;
    private boolean teleportEffect;
    private boolean notifyIgnoredPlayers;
    private boolean playerGuidingArrow;
    private boolean nameVisible;
    private boolean showPlayers = true;

    /**
     * Whether pets' health bars are drawn (TargetCheck).
     */
    public boolean isDrawPetsHealthBars() {
        return drawPetsHealthBars;
    }

    public void setDrawPetsHealthBars(boolean drawPetsHealthBars) {
        this.drawPetsHealthBars = drawPetsHealthBars;
    }

    /**
     * Whether the numbers that rise over the map are shortened, e.g. 2.5M (TextOverlayRenderer).
     */
    public boolean isAbbreviateNumberEffects() {
        return abbreviateNumberEffects;
    }

    public void setAbbreviateNumberEffects(boolean abbreviateNumberEffects) {
        this.abbreviateNumberEffects = abbreviateNumberEffects;
    }

    public boolean isReceivingExperienceEffect() {
        return receivingExperienceEffect;
    }

    public void setReceivingExperienceEffect(boolean receivingExperienceEffect) {
        this.receivingExperienceEffect = receivingExperienceEffect;
    }

    /**
     * Whether the map darkens at its edges when the player is hurt (VignetteRenderer).
     */
    public boolean isDamageVignette() {
        return damageVignette;
    }

    public void setDamageVignette(boolean damageVignette) {
        this.damageVignette = damageVignette;
    }

    public boolean isMovementSmoke() {
        return movementSmoke;
    }

    public void setMovementSmoke(boolean movementSmoke) {
        this.movementSmoke = movementSmoke;
    }

    /**
     * Whether creatures cast shadows (ShadowLayer).
     */
    public boolean isCreatureShadows() {
        return creatureShadows;
    }

    public void setCreatureShadows(boolean creatureShadows) {
        this.creatureShadows = creatureShadows;
    }

    /**
     * Whether entities are drawn with their animated parts (SortedEntityRenderer).
     */
    public boolean isAttackAnimations() {
        return attackAnimations;
    }

    public void setAttackAnimations(boolean attackAnimations) {
        this.attackAnimations = attackAnimations;
    }

    /**
     * Whether a hit entity flashes and is tinted (SortedEntityRenderer).
     */
    public boolean isDamagedEffect() {
        return damagedEffect;
    }

    public void setDamagedEffect(boolean damagedEffect) {
        this.damagedEffect = damagedEffect;
    }

    /**
     * Whether the lights are drawn (FrameBufferRenderer).
     */
    public boolean isLightEffects() {
        return lightEffects;
    }

    public void setLightEffects(boolean lightEffects) {
        this.lightEffects = lightEffects;
    }

    public boolean isStaticCamera() {
        return staticCamera;
    }

    public void setStaticCamera(boolean staticCamera) {
        this.staticCamera = staticCamera;
    }

    /**
     * Whether the player's cell is marked while it walks (SelectionRenderer).
     */
    public boolean isMovementIndicator() {
        return movementIndicator;
    }

    public void setMovementIndicator(boolean movementIndicator) {
        this.movementIndicator = movementIndicator;
    }

    public boolean isMovementBlur() {
        return movementBlur;
    }

    public void setMovementBlur(boolean movementBlur) {
        this.movementBlur = movementBlur;
    }

    public boolean isTeleportEffect() {
        return teleportEffect;
    }

    public void setTeleportEffect(boolean teleportEffect) {
        this.teleportEffect = teleportEffect;
    }

    /**
     * Whether messages of ignored players are reported.
     */
    public boolean isNotifyIgnoredPlayers() {
        return notifyIgnoredPlayers;
    }

    public void setNotifyIgnoredPlayers(boolean notifyIgnoredPlayers) {
        this.notifyIgnoredPlayers = notifyIgnoredPlayers;
    }

    /**
     * Whether the arrow beside the player points to the quest's target (GuideArrowRenderer).
     */
    public boolean isPlayerGuidingArrow() {
        return playerGuidingArrow;
    }

    public void setPlayerGuidingArrow(boolean playerGuidingArrow) {
        this.playerGuidingArrow = playerGuidingArrow;
    }

    /**
     * Whether the player's own name carries the "you" suffix: in the simplified game, as the
     * texts that name the player (PlayerNameReplacer) do.
     */
    public boolean isNameVisible() {
        return nameVisible;
    }

    public void setNameVisible(boolean nameVisible) {
        this.nameVisible = nameVisible;
    }

    /**
     * Whether other players are drawn; no option turns it off yet.
     */
    public boolean isShowPlayers() {
        return showPlayers;
    }
}
