// Stands in for the game world server's houses: the houses of the worlds' maps (data/worlds.data)
// with their auctions and bids, owners and rent, residents, layout (the cells built in them) and
// vaults, kept in the Store, and the answers to the house commands.
package server;

import app.loaders.DataFile;
import app.messages.GameMessages;
import app.proto.ActionMessages;
import app.proto.Body.Cell2;
import app.proto.ClientMessage;
import app.proto.HouseData;
import app.proto.HouseData.HouseResident.HousePermission;
import app.proto.ItemProto;
import app.proto.ItemProto.ItemStack;
import app.proto.ServerProto;
import app.proto.TileData.ActionDescriptor;

import com.badlogic.gdx.files.FileHandle;

import events.MapEventData.HouseEntry;
import events.MapEventData.MapEventCatalog;

import proto.SyncProto;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * A house without an owner is auctioned: a premium player without a house bids at least a tenth
 * above the highest bid and never below 200,000 gold a bed; the gold is held from the bid and given
 * back when the bid is outbid or cancelled, and when the auction ends the highest bidder owns the
 * house for a rent period. The owner pays the rent (200 coins a bed a period, from the account's
 * coins) while 180 days or less are left, forfeits the house, adds and removes residents, builds in
 * the house's cells and keeps items in its vault; a resident builds or uses the vault with that
 * permission. What can't be done is refused with a text.
 */
public class HouseService {

    static final long BED_RENT = 200;
    static final long BED_MIN_BID = 200_000;
    static final long RENT_PERIOD_SECONDS = TimeUnit.DAYS.toSeconds(30);
    static final long RENT_LIMIT_SECONDS = TimeUnit.DAYS.toSeconds(180);
    static final long AUCTION_SECONDS = TimeUnit.DAYS.toSeconds(7);

    private final InventoryService inventory;
    private Store store;

    public HouseService(InventoryService inventory) {
        this.inventory = inventory;
    }

    static long now() {
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }

    /** One house: its auction, or its owner, rent and residents; its built cells and its vault. */
    public static class House {
        final HouseEntry entry;
        Store.Character owner;
        long rentEnd;
        Store.Character bidder;
        long bid;
        long auctionEnd;
        final Map<String, List<HousePermission>> residents = new LinkedHashMap<>();
        final Map<Cell2, ActionDescriptor> layout = new LinkedHashMap<>();
        final TreeMap<Integer, ItemStack> vault = new TreeMap<>();

        House(HouseEntry entry) {
            this.entry = entry;
        }

        /** The character owns the house with that much rent left. */
        public synchronized void setOwner(Store.Character owner, long rentSeconds) {
            this.owner = owner;
            rentEnd = now() + rentSeconds;
        }

        /** The highest bid: the bidder's gold held for it, the auction ending in that many seconds. */
        public synchronized void setBid(Store.Character bidder, long gold, long endsInSeconds) {
            this.bidder = bidder;
            bid = gold;
            auctionEnd = now() + endsInSeconds;
        }

        public synchronized Store.Character getOwner() {
            return owner;
        }

        public synchronized Store.Character getBidder() {
            return bidder;
        }

        public synchronized long getBid() {
            return bid;
        }

        public synchronized long getRentSeconds() {
            return rentEnd - now();
        }

        public Map<String, List<HousePermission>> getResidents() {
            return residents;
        }

        public Map<Cell2, ActionDescriptor> getLayout() {
            return layout;
        }

        public Map<Integer, ItemStack> getVault() {
            return vault;
        }

        /** An ended auction gives the house to its highest bidder; an ended rent puts it up again. */
        void settle() {
            if (owner == null && bidder != null && now() >= auctionEnd) {
                owner = bidder;
                rentEnd = auctionEnd + RENT_PERIOD_SECONDS;
                bidder = null;
                bid = 0;
                auctionEnd = 0;
            }
            if (owner != null && now() >= rentEnd) {
                owner = null;
                residents.clear();
            }
        }

        HouseData.HouseInfo info() {
            if (owner == null) {
                return HouseData.HouseInfo.newBuilder().setAuction(HouseData.HouseInfo.Auction.newBuilder()
                        .setEndTime(bidder == null ? 0 : Math.max(1, auctionEnd - now())).setGold(bid)).build();
            }
            HouseData.HouseInfo.Ownership.Builder ownership = HouseData.HouseInfo.Ownership.newBuilder()
                    .setOwnerName(owner.getName()).setRentRemaining(rentEnd - now());
            for (Map.Entry<String, List<HousePermission>> resident : residents.entrySet()) {
                ownership.putResidents(resident.getKey(),
                        HouseData.HouseInfo.Ownership.Resident.newBuilder().addAllPermission(resident.getValue()).build());
            }
            return HouseData.HouseInfo.newBuilder().setOwnership(ownership).build();
        }

        boolean allows(Store.Character character, HousePermission permission) {
            return character == owner || residents.containsKey(character.getName())
                    && residents.get(character.getName()).contains(permission);
        }
    }

    /** The houses of the worlds' maps, by house id. */
    public static class Houses {
        private Map<Integer, House> houses;

        public synchronized House get(int id) {
            return all().get(id);
        }

        synchronized Map<Integer, House> all() {
            if (houses == null) {
                houses = new LinkedHashMap<>();
                for (MapEventCatalog world : DataFile.read(new FileHandle(new File(WorldMap.DATA, "worlds.data")),
                        MapEventCatalog.getDefaultInstance())) {
                    for (HouseEntry entry : world.getHousesList()) {
                        houses.put(entry.getId(), new House(entry));
                    }
                }
            }
            for (House house : houses.values()) {
                house.settle();
            }
            return houses;
        }

        /** The house the character owns, or null. */
        synchronized House ownedBy(Store.Character character) {
            for (House house : all().values()) {
                if (house.owner == character) {
                    return house;
                }
            }
            return null;
        }

        /** The house the character holds the highest bid on, or null. */
        synchronized House bidBy(Store.Character character) {
            for (House house : all().values()) {
                if (house.bidder == character) {
                    return house;
                }
            }
            return null;
        }

        /** The house that the cell is one of, or null. */
        synchronized House at(Cell2 cell) {
            for (House house : all().values()) {
                for (Cell2 tile : house.entry.getTilesList()) {
                    if (tile.getX() == cell.getX() && tile.getY() == cell.getY() && tile.getZ() == cell.getZ()) {
                        return house;
                    }
                }
            }
            return null;
        }

        synchronized HouseData.HouseLayout layout() {
            HouseData.HouseLayout.Builder layout = HouseData.HouseLayout.newBuilder();
            for (House house : all().values()) {
                layout.addItems(HouseData.HouseLayout.HouseItem.newBuilder().setItemId(house.entry.getId())
                        .setCount(house.owner == null ? 0 : 1));
            }
            return layout.build();
        }

        synchronized HouseData.HouseOwners owners(Store.Account account, Store.Character character) {
            House owned = ownedBy(character);
            House bid = bidBy(character);
            return HouseData.HouseOwners.newBuilder()
                    .setOwnerId(owned == null ? 0 : (int) account.getId())
                    .setHouseId(owned == null ? 0 : owned.entry.getId())
                    .setBidHouseId(bid == null ? 0 : bid.entry.getId()).build();
        }
    }

    /**
     * The character entering the world on this connection is told the houses and its place among
     * them, and sees the cells built in them.
     */
    public void enter(Connection connection, Store store, Store.Character character) throws IOException {
        this.store = store;
        Houses houses = store.getHouses();
        GameMessages.TileLayers.Builder built = GameMessages.TileLayers.newBuilder();
        HouseData.HouseAnswer.Builder answer = HouseData.HouseAnswer.newBuilder();
        synchronized (houses) {
            answer.setLayout(houses.layout()).setOwners(houses.owners(connection.getAccount(), character));
            for (House house : houses.all().values()) {
                for (Map.Entry<Cell2, ActionDescriptor> cell : house.layout.entrySet()) {
                    built.addTiles(HouseData.TileEdit.newBuilder().setCell(cell.getKey()).setTile(cell.getValue()));
                }
            }
        }
        send(connection, answer.build());
        if (built.getTilesCount() > 0) {
            send(connection, GameMessages.ServerEvent.newBuilder().setTileLayers(built).build());
        }
    }

    /**
     * @return false when the message is no house command, for another service to answer
     */
    public boolean handle(Connection connection, ClientMessage.ActionMessage message) throws IOException {
        Store.Character character = connection.getCharacter();
        if (character != null && store != null && message.getClientRequest().getSelectRequest().getSpec()
                == ActionMessages.SelectRequest.SelectRequestSpec.HOUSE_VAULT) {
            sortVault(connection, character, message.getClientRequest().getSelectRequest());
            return true;
        }
        if (character == null || store == null || !message.hasHouseCommand()) {
            return false;
        }
        HouseData.HouseCommand command = message.getHouseCommand();
        Houses houses = store.getHouses();
        HouseData.HouseAnswer.Builder answer = HouseData.HouseAnswer.newBuilder().setCommand(command);
        long goldBefore = character.getGold();
        String refusal;
        synchronized (houses) {
            switch (command.getCommandCase()) {
                case DATA:
                    refusal = null;
                    break;
                case VISIT:
                    refusal = visit(houses, command.getVisit().getHouseId(), answer);
                    break;
                case BID:
                    refusal = bid(connection, houses, character, command.getBid(), answer);
                    break;
                case RENT:
                    refusal = rent(connection, houses, character, command.getRent(), answer);
                    break;
                case CLAIM:
                    refusal = forfeit(houses, character, answer);
                    break;
                case ADD_RESIDENT:
                    refusal = addResident(houses, character, command.getAddResident(), answer);
                    break;
                case REMOVE_RESIDENT:
                    refusal = removeResident(houses, character, command.getRemoveResident(), answer);
                    break;
                case EDIT:
                    refusal = edit(connection, houses, character, command.getEdit());
                    break;
                case UPDATE:
                    refusal = update(houses, character, command.getUpdate(), answer);
                    break;
                default:
                    return false;
            }
            answer.setLayout(houses.layout()).setOwners(houses.owners(connection.getAccount(), character));
        }
        if (refusal != null) {
            answer.setRefusal(refusal);
        }
        if (character.getGold() != goldBefore) {
            connection.send(ServerProto.Message.newBuilder()
                    .setPayload(ServerProto.Payload.newBuilder().setSync(SyncProto.SyncMessage.newBuilder()
                            .setGoldGain(SyncProto.GoldGain.newBuilder().setAmount((int) (character.getGold() - goldBefore)))))
                    .build());
        }
        send(connection, answer.build());
        if (command.hasUpdate()) {
            inventory.sendItems(connection);
        }
        return true;
    }

    private static String visit(Houses houses, int houseId, HouseData.HouseAnswer.Builder answer) {
        House house = houses.get(houseId);
        if (house == null) {
            return "Not possible.";
        }
        answer.setHouseId(houseId).setHouse(house.info());
        return null;
    }

    /**
     * A bid, or its cancel, on an auctioned house.
     */
    private String bid(Connection connection, Houses houses, Store.Character character, HouseData.HouseBid bid,
            HouseData.HouseAnswer.Builder answer) {
        House house = houses.get(bid.getHouseId());
        if (house == null) {
            return "Not possible.";
        }
        answer.setHouseId(house.entry.getId());
        String refusal = bid(connection, houses, character, house, bid);
        answer.setHouse(house.info());
        return refusal;
    }

    private String bid(Connection connection, Houses houses, Store.Character character, House house,
            HouseData.HouseBid bid) {
        if (house.owner != null) {
            return "This house is not auctioned.";
        }
        if (bid.hasCancel()) {
            if (house.bidder != character) {
                return "You hold no bid on this house.";
            }
            character.setGold(character.getGold() + house.bid);
            house.bidder = null;
            house.bid = 0;
            house.auctionEnd = 0;
            return null;
        }
        if (store.getRecords().getPremium(connection.getAccount()).getExpirySeconds() <= now()) {
            return "You need premium to bid on a house.";
        }
        House other = houses.bidBy(character);
        if (houses.ownedBy(character) != null || other != null && other != house) {
            return "You already own or bid on another house.";
        }
        long minimum = (long) Math.max(house.bid * 1.1, house.entry.getBeds() * BED_MIN_BID);
        if (bid.getGold() < minimum) {
            return "Your bid is below the minimum of " + minimum + " gold.";
        }
        long held = house.bidder == character ? house.bid : 0;
        if (bid.getGold() > character.getGold() + held) {
            return "Not enough gold.";
        }
        if (house.bidder != null) {
            house.bidder.setGold(house.bidder.getGold() + house.bid);
        }
        character.setGold(character.getGold() - bid.getGold());
        if (house.bidder == null) {
            house.auctionEnd = now() + AUCTION_SECONDS;
        }
        house.bidder = character;
        house.bid = bid.getGold();
        return null;
    }

    /** The owner pays a rent period with the account's coins. */
    private String rent(Connection connection, Houses houses, Store.Character character, HouseData.HouseRent rent,
            HouseData.HouseAnswer.Builder answer) {
        House house = houses.ownedBy(character);
        if (house == null) {
            return "You own no house.";
        }
        answer.setHouseId(house.entry.getId());
        long price = house.entry.getBeds() * BED_RENT;
        String refusal = null;
        if (house.rentEnd - now() > RENT_LIMIT_SECONDS) {
            refusal = "The rent is paid far enough ahead.";
        } else if (rent.getPeriods() != 1 || rent.getPrice() != price) {
            refusal = "The rent costs " + price + " coins.";
        } else if (!store.spendCoins(connection.getAccount(), price)) {
            refusal = "Not enough coins.";
        } else {
            house.rentEnd += RENT_PERIOD_SECONDS;
        }
        answer.setHouse(house.info());
        return refusal;
    }

    /** The owner gives the house up: it is auctioned again. */
    private static String forfeit(Houses houses, Store.Character character, HouseData.HouseAnswer.Builder answer) {
        House house = houses.ownedBy(character);
        if (house == null) {
            return "You own no house.";
        }
        house.owner = null;
        house.rentEnd = 0;
        house.residents.clear();
        answer.setHouseId(house.entry.getId()).setHouse(house.info());
        return null;
    }

    /** The owner lets a character in with the permissions asked for, or changes a resident's. */
    private String addResident(Houses houses, Store.Character character, HouseData.HouseResidentRequest request,
            HouseData.HouseAnswer.Builder answer) {
        House house = houses.ownedBy(character);
        if (house == null) {
            return "You own no house.";
        }
        answer.setHouseId(house.entry.getId());
        Store.Character resident = store.findCharacter(request.getName());
        String refusal = null;
        if (resident == null || resident == character) {
            refusal = "There is no such player.";
        } else {
            house.residents.put(resident.getName(), new ArrayList<>(request.getPermissionList()));
        }
        answer.setHouse(house.info());
        return refusal;
    }

    private static String removeResident(Houses houses, Store.Character character,
            HouseData.HouseResidentRequest request, HouseData.HouseAnswer.Builder answer) {
        House house = houses.ownedBy(character);
        if (house == null) {
            return "You own no house.";
        }
        answer.setHouseId(house.entry.getId());
        String refusal = house.residents.remove(request.getResidentName()) == null ? "There is no such resident." : null;
        answer.setHouse(house.info());
        return refusal;
    }

    /** A cell of a house takes the layers sent, built by its owner or a resident who may build. */
    private static String edit(Connection connection, Houses houses, Store.Character character, HouseData.TileEdit edit)
            throws IOException {
        House house = houses.at(edit.getCell());
        if (house == null || !house.allows(character, HousePermission.SET_TILES)) {
            return "You may not build here.";
        }
        house.layout.put(edit.getCell(), edit.getTile());
        connection.send(ServerProto.Message.newBuilder().setPayload(ServerProto.Payload.newBuilder()
                .setEvent(GameMessages.ServerEvent.newBuilder().setTileLayers(GameMessages.TileLayers.newBuilder()
                        .addTiles(edit)))).build());
        return null;
    }

    /**
     * The vault's items are asked for, or stacks move between it and the backpack: into the
     * backpack when the update says so, else into the vault.
     */
    private static String update(Houses houses, Store.Character character, HouseData.HouseUpdate update,
            HouseData.HouseAnswer.Builder answer) {
        House house = houses.get(update.getHouseId());
        if (house == null || !house.allows(character, HousePermission.VAULT)) {
            return "You may not use this vault.";
        }
        String refusal = null;
        if (!update.getOrder().hasSlot()) {
            InventoryService.Items items = character.getItems();
            synchronized (items) {
                TreeMap<Integer, ItemStack> backpack = items.backpack;
                refusal = update.getToBackpack()
                        ? InventoryService.transfer(house.vault, backpack, update.getOrder())
                        : InventoryService.transfer(backpack, house.vault, update.getOrder());
            }
            if ("".equals(refusal)) {
                refusal = "Not possible.";
            }
        }
        answer.setVault(ItemProto.ItemList.newBuilder().addAllItem(house.vault.values()));
        return refusal;
    }

    /**
     * A house vault that the character may use is sorted (InventoryService.sort); the vault and the
     * character's items answer it.
     */
    private void sortVault(Connection connection, Store.Character character, ActionMessages.SelectRequest select)
            throws IOException {
        Houses houses = store.getHouses();
        HouseData.HouseAnswer.Builder answer = HouseData.HouseAnswer.newBuilder();
        synchronized (houses) {
            House house = houses.get(select.getHouseId());
            if (house != null && house.allows(character, HousePermission.VAULT)) {
                InventoryService.sort(house.vault, select.getCategory());
                answer.setVault(ItemProto.ItemList.newBuilder().addAllItem(house.vault.values()));
            }
        }
        send(connection, answer.build());
        inventory.sendItems(connection);
    }

    private static void send(Connection connection, HouseData.HouseAnswer answer) throws IOException {
        connection.send(ServerProto.Message.newBuilder()
                .setPayload(ServerProto.Payload.newBuilder().setHouse(answer)).build());
    }

    private static void send(Connection connection, GameMessages.ServerEvent event) throws IOException {
        connection.send(ServerProto.Message.newBuilder()
                .setPayload(ServerProto.Payload.newBuilder().setEvent(event)).build());
    }
}
