/*
 * Holds the world server's settings and boost state, seeded by the constructor from a settings
 * message and a status message. applyBoosts later replaces the server-wide boost info and the
 * active boosts wholesale from a newer status, and clears the pending activation. applyBoost
 * records one player boost, keeping its latest duration and counting its level. The request fields
 * are plain slots that callers set and read, and every map is returned live rather than copied.
 */
package app.state;

import app.proto.BoostProtocol;
import app.proto.WorldParts;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectLongMap;

/**
 * The world server's settings and boosts, and the boost requests waiting for an answer.
 */
public class ServerState {
    /**
     * Set only in the constructor; this class has no setter for worldKey or unlockedAll.
     */
    private String worldKey;
    private boolean unlockedAll;
    private BoostProtocol.BestiaryData bestiary;
    private BoostProtocol.ServerBoostInfo boostInfo;
    private final ObjectFloatMap<BoostProtocol.BoostType> activeBoosts = new ObjectFloatMap<>();
    private final ObjectIntMap<BoostProtocol.PlayerBoost.BoostKey> boostLevels = new ObjectIntMap<>();
    private final ObjectFloatMap<BoostProtocol.PlayerBoost.BoostKey> boostTimes = new ObjectFloatMap<>();
    /**
     * This class never writes boostUntil, itemBonuses or typeBonuses; they change only through the
     * maps their getters return.
     */
    private final ObjectLongMap<BoostProtocol.PlayerBoost.BoostKey> boostUntil = new ObjectLongMap<>();
    private final ObjectIntMap<BoostProtocol.PlayerBoost.BoostKey> itemBonuses = new ObjectIntMap<>();
    private final ObjectIntMap<BoostProtocol.BoostType> typeBonuses = new ObjectIntMap<>();
    private String error;
    private BoostProtocol.CreateServerRequest createServerRequest;
    private BoostProtocol.ActivateBoostRequest pendingActivation;
    private com.google.protobuf.MessageLite pendingRequest;

    public ServerState(WorldParts.ServerSettings settings, WorldParts.ServerStatus status) {
        worldKey = settings.getWorldKey();
        unlockedAll = settings.getUnlockedAll();
        // none until the world sends it, asked for by the bestiary and achievements windows
        bestiary = status.hasBestiary() ? status.getBestiary() : null;
        boostInfo = status.getBoostInfo();
        // If the status lists a boost type twice, the later entry wins, because put overwrites.
        // Entries (A, 30) then (A, 10) leave A at 10.
        for (BoostProtocol.BoostEntry boost : status.getActiveBoostsList()) {
            activeBoosts.put(boost.getBoostType(), boost.getAmount());
        }
    }

    /**
     * Names the world in the per-world settings.
     */
    public String getWorldKey() {
        return worldKey;
    }

    public boolean isUnlockedAll() {
        return unlockedAll;
    }

    public BoostProtocol.BestiaryData getBestiary() {
        return bestiary;
    }

    public void setBestiary(BoostProtocol.BestiaryData bestiary) {
        this.bestiary = bestiary;
    }

    public BoostProtocol.ServerBoostInfo getBoostInfo() {
        return boostInfo;
    }

    /**
     * Seconds left per boost running on the server.
     */
    public ObjectFloatMap<BoostProtocol.BoostType> getActiveBoosts() {
        return activeBoosts;
    }

    public ObjectIntMap<BoostProtocol.PlayerBoost.BoostKey> getBoostLevels() {
        return boostLevels;
    }

    public ObjectFloatMap<BoostProtocol.PlayerBoost.BoostKey> getBoostTimes() {
        return boostTimes;
    }

    public ObjectLongMap<BoostProtocol.PlayerBoost.BoostKey> getBoostUntil() {
        return boostUntil;
    }

    public ObjectIntMap<BoostProtocol.PlayerBoost.BoostKey> getItemBonuses() {
        return itemBonuses;
    }

    public ObjectIntMap<BoostProtocol.BoostType> getTypeBonuses() {
        return typeBonuses;
    }

    public String getError() {
        return error;
    }

    public BoostProtocol.CreateServerRequest getCreateServerRequest() {
        return createServerRequest;
    }

    public void setCreateServerRequest(BoostProtocol.CreateServerRequest createServerRequest) {
        this.createServerRequest = createServerRequest;
    }

    public BoostProtocol.ActivateBoostRequest getPendingActivation() {
        return pendingActivation;
    }

    public void setPendingActivation(BoostProtocol.ActivateBoostRequest pendingActivation) {
        this.pendingActivation = pendingActivation;
    }

    public com.google.protobuf.MessageLite getPendingRequest() {
        return pendingRequest;
    }

    public void setPendingRequest(com.google.protobuf.MessageLite pendingRequest) {
        this.pendingRequest = pendingRequest;
    }

    /**
     * Takes the world's server boosts as they now stand, which answer the pending activation.
     */
    public void applyBoosts(WorldParts.ServerStatus status) {
        boostInfo = status.getBoostInfo();
        // Clearing before the refill is what drops a boost that the newer status no longer lists.
        // Without it, a finished boost would keep its old amount.
        activeBoosts.clear();
        for (BoostProtocol.BoostEntry boost : status.getActiveBoostsList()) {
            activeBoosts.put(boost.getBoostType(), boost.getAmount());
        }
        // The new status counts as the answer to the activation sent, so the slot is emptied only
        // after the maps are up to date.
        pendingActivation = null;
    }

    /**
     * Records a boost the player started: its time and level.
     */
    public void applyBoost(BoostProtocol.BoostState boost) {
        // The time is overwritten with the latest duration, while the level is counted.
        // getAndIncrement starts an absent key at 0 and adds 1, so the first applyBoost for a key
        // gives level 1 and the second gives 2.
        boostTimes.put(boost.getKey(), boost.getDuration());
        boostLevels.getAndIncrement(boost.getKey(), 0, 1);
    }
}
