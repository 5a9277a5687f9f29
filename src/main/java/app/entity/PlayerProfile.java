/*
 * Holds a player's profile as the server sends it. The constructor copies the entity data's
 * profile part into fields, most of them final. Only xp, money, rank, appearance, the combat timer
 * and the dialog fields can change afterwards, through setters, tick and setDialog. Combat
 * conditions are not stored here but read from the base class's combat bit set. The chains and
 * storylines maps start empty and are filled by callers through their getters, which hand out the
 * live maps.
 */
package app.entity;

import app.client.BattleChecks;
import app.combat.CombatModel.CombatInfo.CombatKind;
import app.proto.AppearanceData.AppearanceSpec;
import app.proto.ItemProto.ItemDefinition.ItemMode;
import app.proto.PlayerProto.PvpData.PenaltyState;
import app.proto.PlayerProto.PlayerPetBuilder;
import app.proto.PlayerProto.PlayerTag.TagKind;
import app.proto.PlayerProto.Ranking;
import app.proto.Premium.Tier.PremiumState;
import app.util.Language;
import app.world.WorldProto;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;

import game.hero.HeroProto.Hero.HeroClass;

import java.util.List;

/**
 * A player character in the world, the local player's own included.
 */
public class PlayerProfile extends Entity {

    private final String name;
    private final int level;
    private long xp;
    private final int mana;
    private final HeroClass vocation;
    private AppearanceSpec appearance;
    private final String guildName;
    private final String guildRole;
    private final int heritageId;
    private final int doomLevel;
    private final String faction;
    private final boolean locked;
    private final boolean premium;
    private final PremiumState premiumTier;
    private final boolean trialAccount;
    private long money;
    private final PenaltyState penalty;
    private final long penaltyTime;
    private final List<Ranking> rankings;
    private final int shieldLevel;
    private final int stance;
    private final TagKind tagKind;
    private final ItemMode itemMode;
    /**
     * The reputation job the player works on, or -1 for none.
     */
    private final int jobId;
    private final String worldName;
    private final int stage;
    private final boolean clothing;
    private final int version;
    /**
     * The help task the player has asked for, or -1 for none.
     */
    private final int helpTaskId;
    private final boolean goldExhausted;
    private final boolean hardcore;
    private int rank;
    /**
     * Seconds left until the player is out of combat.
     */
    private float combatTimer;
    /**
     * The texts standing over entities, by chain id.
     */
    private final IntMap<Chain> chains = new IntMap<>();
    /**
     * What other players said to this one, by the id of the player who said it.
     */
    private final ObjectMap<Long, Array<Effect>> storylines = new ObjectMap<>();
    /**
     * Replaced, together with dialogNpcId and dialogState, whenever setDialog takes a new profile.
     */
    private WorldProto.World world;
    private int dialogNpcId;
    private int dialogState;

    /**
     * The base constructor reads the id, cell, health and the other shared fields first; this one
     * then reads the profile part into the fields below.
     */
    public PlayerProfile(PlayerPetBuilder data) {
        super(data);
        PlayerPetBuilder.Profile profile = data.getProfile();
        name = profile.getName();
        level = profile.getLevel();
        xp = profile.getXp();
        mana = profile.getMana();
        // forNumber, the generated protobuf lookup, gives null for a number HeroClass lacks, so
        // getVocation can return null for an unknown class.
        vocation = HeroClass.forNumber(profile.getVocation());
        appearance = profile.getAppearance();
        guildName = profile.getGuildName();
        guildRole = profile.getGuildRole();
        heritageId = profile.getHeritageId();
        doomLevel = profile.getDoomLevel();
        faction = profile.getFaction();
        locked = profile.getLocked();
        premium = profile.getPremium();
        premiumTier = profile.getPremiumTier();
        trialAccount = profile.getTrialAccount();
        money = profile.getMoney();
        penalty = profile.getPenalty();
        penaltyTime = profile.getPenaltyTime();
        rankings = profile.getRankingsList();
        shieldLevel = profile.getShieldLevel();
        stance = profile.getStance();
        tagKind = profile.getTag();
        itemMode = profile.getItemMode();
        // The has-check keeps an unset id apart from one set to 0: an absent job becomes -1, while
        // a sent 0 stays 0.
        jobId = profile.hasJobId() ? profile.getJobId() : -1;
        worldName = profile.getWorldName();
        stage = profile.getStage();
        clothing = profile.getClothing();
        version = profile.getVersion();
        // Same rule as jobId: an absent help task reads as -1.
        helpTaskId = profile.hasHelpTaskId() ? profile.getHelpTaskId() : -1;
        goldExhausted = profile.getGoldExhausted();
        hardcore = profile.getHardcore();
        rank = profile.getRank();
        // Taken from the profile as seconds, and from then on only lowered by tick.
        combatTimer = profile.getCombatTimer();
        world = profile.getWorld();
        dialogNpcId = profile.getDialogNpcId();
        dialogState = profile.getDialogState();
    }

    @Override
    public Kind getKind() {
        return Kind.PLAYER;
    }

    @Override
    public String getDisplayName(Language language) {
        return name;
    }

    /**
     * Counts the combat timer down, stopping at 0.
     */
    public void tick(float delta) {
        // For example, 0.3 seconds left and a delta of 0.5 gives 0 rather than -0.2, and the timer
        // then stays at 0 for this object.
        combatTimer = Math.max(0, combatTimer - delta);
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public long getXp() {
        return xp;
    }

    public void setXp(long xp) {
        this.xp = xp;
    }

    public int getMana() {
        return mana;
    }

    public HeroClass getVocation() {
        return vocation;
    }

    public AppearanceSpec getAppearance() {
        return appearance;
    }

    public void setAppearance(AppearanceSpec appearance) {
        this.appearance = appearance;
    }

    /**
     * The mount the player rides, or 0 when on foot.
     */
    public int getMountId() {
        // Presence is checked first, so an appearance without a mount field and one with mount 0
        // both read as on foot.
        return appearance.hasMount() ? appearance.getMount() : 0;
    }

    public String getGuildName() {
        return guildName;
    }

    public String getGuildRole() {
        return guildRole;
    }

    public int getHeritageId() {
        return heritageId;
    }

    public int getDoomLevel() {
        return doomLevel;
    }

    public String getFaction() {
        return faction;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isPremium() {
        return premium;
    }

    public PremiumState getPremiumTier() {
        return premiumTier;
    }

    public boolean isTrialAccount() {
        return trialAccount;
    }

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public PenaltyState getPenalty() {
        return penalty;
    }

    public long getPenaltyTime() {
        return penaltyTime;
    }

    public List<Ranking> getRankings() {
        return rankings;
    }

    public int getShieldLevel() {
        return shieldLevel;
    }

    public int getStance() {
        return stance;
    }

    public TagKind getTagKind() {
        return tagKind;
    }

    public ItemMode getItemMode() {
        return itemMode;
    }

    public int getJobId() {
        return jobId;
    }

    public String getWorldName() {
        return worldName;
    }

    public int getStage() {
        return stage;
    }

    public boolean hasClothing() {
        return clothing;
    }

    public int getVersion() {
        return version;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public float getCombatTimer() {
        return combatTimer;
    }

    public boolean isInGlobalWar() {
        // Nothing is stored for this: each call tests the GLOBAL_WAR bit of the base class's
        // combat info, so the result follows setCombatInfo at once.
        return BattleChecks.hasCondition(getCombatInfo(), CombatKind.GLOBAL_WAR);
    }

    public int getHelpTaskId() {
        return helpTaskId;
    }

    /**
     * Whether the player has taken all the gold the NPCs give out for now.
     */
    public boolean isGoldExhausted() {
        return goldExhausted;
    }

    public boolean isHardcore() {
        return hardcore;
    }

    /**
     * Returns the live map, not a copy, so whatever one caller puts in or removes is what every
     * later caller sees.
     */
    public IntMap<Chain> getChains() {
        return chains;
    }

    /**
     * A live map as well, keyed by the speaking player's id, and empty for each new profile.
     */
    public ObjectMap<Long, Array<Effect>> getStorylines() {
        return storylines;
    }

    /**
     * The NPC dialogs the player can hold in this world.
     */
    public WorldProto.World getWorld() {
        return world;
    }

    /**
     * The NPC whose dialog the player is in; 0: none.
     */
    public int getDialogNpcId() {
        return dialogNpcId;
    }

    /**
     * Changes only the step; the NPC and the dialog set stay as they were, unlike setDialog, which
     * replaces all three.
     */
    public void setDialogState(int dialogState) {
        this.dialogState = dialogState;
    }

    /**
     * Takes the dialogs, the dialog NPC and the step in its dialog that the profile tells.
     */
    public void setDialog(PlayerPetBuilder.Profile profile) {
        // All three fields come from the same profile, so after this call the dialog set, the NPC
        // and its step match one another.
        world = profile.getWorld();
        dialogNpcId = profile.getDialogNpcId();
        dialogState = profile.getDialogState();
    }
}
