package app.state;

import app.client.VersionedIntMap;
import app.proto.HouseData;
import app.proto.ItemProto.ItemStack;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Queue;

/**
 * The houses of the map and who owns them, the house the player edits, and the house requests waiting for an answer.
 */
public class HouseOwnership {
    private HouseData.HouseLayout layout;
    private final VersionedIntMap<HouseData.HouseInfo> houses = new VersionedIntMap<>();
    private int ownerId;
    private int houseId;
    private int bidHouseId;
    private Mode mode = Mode.NONE;
    private int directionIndex;
    private int selectedTile;
    private final IntMap<ItemStack> vault = new IntMap<>();
    private HouseData.DataRequest houseData;
    private HouseData.HouseBid pendingBid;
    private HouseData.HouseClaim pendingClaim;
    private HouseData.HouseResidentRequest pendingRemoval;
    private HouseData.HouseRent pendingRent;
    private HouseData.HouseResidentRequest pendingRequest;
    private HouseData.HouseUpdate pendingUpdate;
    private final Queue<HouseData.HouseVisit> pendingVisits = new Queue<>();

    public HouseOwnership(HouseData.HouseLayout houses, HouseData.HouseOwners owners) {
        layout = houses;
        ownerId = owners.getOwnerId();
        houseId = owners.getHouseId();
        bidHouseId = owners.getBidHouseId();
    }

    /**
     * The houses of the map.
     */
    public HouseData.HouseLayout getLayout() {
        return layout;
    }

    /**
     * What is known of each house, by house id.
     */
    public VersionedIntMap<HouseData.HouseInfo> getHouses() {
        return houses;
    }

    /**
     * Which houses are owned, as the server last told it.
     */
    public void setLayout(HouseData.HouseLayout layout) {
        this.layout = layout;
    }

    /**
     * The player's place among the houses, as the server last told it.
     */
    public void setOwners(HouseData.HouseOwners owners) {
        ownerId = owners.getOwnerId();
        houseId = owners.getHouseId();
        bidHouseId = owners.getBidHouseId();
    }

    public int getOwnerId() {
        return ownerId;
    }

    /**
     * The house the player owns; 0 without one.
     */
    public int getHouseId() {
        return houseId;
    }

    /**
     * The house the player bids on; 0 without a bid.
     */
    public int getBidHouseId() {
        return bidHouseId;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * The tile the player places while building: the tile picked in the house editor.
     */
    public int getBuildId() {
        return selectedTile;
    }

    public int getDirectionIndex() {
        return directionIndex;
    }

    /**
     * Sets the layer the house editor builds on, an index into Direction's values.
     */
    public void setLayer(int directionIndex) {
        this.directionIndex = directionIndex;
    }

    /**
     * The tile picked in the house editor.
     */
    public int getSelectedTile() {
        return selectedTile;
    }

    public void setSelectedTile(int selectedTile) {
        this.selectedTile = selectedTile;
    }

    /**
     * The items kept in the house, by slot: as in the backpack and the bank, a stack's instance
     * id is its slot.
     */
    public IntMap<ItemStack> getVault() {
        return vault;
    }

    /**
     * The request for the houses' data sent and not yet answered.
     */
    public HouseData.DataRequest getHouseData() {
        return houseData;
    }

    public void setHouseData(HouseData.DataRequest houseData) {
        this.houseData = houseData;
    }

    public HouseData.HouseBid getPendingBid() {
        return pendingBid;
    }

    public void setPendingBid(HouseData.HouseBid pendingBid) {
        this.pendingBid = pendingBid;
    }

    public HouseData.HouseClaim getPendingClaim() {
        return pendingClaim;
    }

    public void setPendingClaim(HouseData.HouseClaim pendingClaim) {
        this.pendingClaim = pendingClaim;
    }

    public HouseData.HouseResidentRequest getPendingRemoval() {
        return pendingRemoval;
    }

    public void setPendingRemoval(HouseData.HouseResidentRequest pendingRemoval) {
        this.pendingRemoval = pendingRemoval;
    }

    public HouseData.HouseRent getPendingRent() {
        return pendingRent;
    }

    public void setPendingRent(HouseData.HouseRent pendingRent) {
        this.pendingRent = pendingRent;
    }

    public HouseData.HouseResidentRequest getPendingRequest() {
        return pendingRequest;
    }

    public void setPendingRequest(HouseData.HouseResidentRequest pendingRequest) {
        this.pendingRequest = pendingRequest;
    }

    public HouseData.HouseUpdate getPendingUpdate() {
        return pendingUpdate;
    }

    public void setPendingUpdate(HouseData.HouseUpdate pendingUpdate) {
        this.pendingUpdate = pendingUpdate;
    }

    public Queue<HouseData.HouseVisit> getPendingVisits() {
        return pendingVisits;
    }

    /**
     * What the player does in a house with the house editor. The first three are in the order of
     * the editor's mode box; NONE is the mode outside the editor.
     */
    public enum Mode {
        CONSTRUCT,
        DEMOLISH,
        ORGANIZE,
        NONE
    }
}
