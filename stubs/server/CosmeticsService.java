// Stands in for the game world server's keeping of looks and cosmetics: each character's outfit
// and colours, and the outfits, addons, mounts, pets and colours it owns, sent in the snapshot
// and changed by the client's requests.
package server;

import app.client.CoinMath;
import app.client.OutfitFactory;
import app.proto.ActionMessages;
import app.proto.AppearanceData.AppearanceSpec;
import app.messages.GameMessages;
import app.proto.AppearanceData.PetColorTable.PetColor;
import app.proto.Body;
import app.proto.ClientMessage;
import app.proto.PlayerProto.PlayerPetBuilder;
import app.proto.CaptchaProto.OutfitPurchaseRequest;
import app.proto.ServerProto;
import app.proto.Storage;
import proto.SyncProto.FastPassPurchase;
import proto.SyncProto.SyncMessage;
import game.hero.HeroProto.Hero.HeroClass;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Answers the look and cosmetic requests of a world connection from what the store keeps for its
 * character.
 */
public class CosmeticsService {

    /**
     * A character's look and what it owns.
     */
    public static class Looks {
        /** The outfit of data/outfits.data that a new character wears. */
        static final int CITIZEN = 1;
        volatile AppearanceSpec appearance;
        final Set<Integer> addons = new TreeSet<>();
        final Set<Integer> outfits = new TreeSet<>();
        final Set<Integer> mounts = new TreeSet<>();
        final Set<Integer> pets = new TreeSet<>();
        final Set<Integer> nameColors = new TreeSet<>();
        final Set<Integer> lightColors = new TreeSet<>();
        final Set<Integer> auras = new TreeSet<>();
        final Set<Integer> petNameColors = new TreeSet<>();
        /** Each owned pet's name and name colour, by pet type; none: the pet list's name, gray. */
        final Map<Integer, String> petNames = new HashMap<>();
        final Map<Integer, PetColor> petColors = new HashMap<>();
        /** Each owned pet's experience, and the pets evolved, by pet type. */
        final Map<Integer, Long> petExperience = new HashMap<>();
        final Set<Integer> evolvedPets = new TreeSet<>();
        /** The pet summoned, or 0. */
        volatile int activePet;

        /**
         * A new character wears its class's starting outfit and owns that outfit's addons.
         */
        Looks(int vocation) {
            appearance = OutfitFactory.buildOutfit(HeroClass.forNumber(vocation)).toBuilder()
                    .setColorPart(AppearanceSpec.ColorPart.newBuilder().setLookType(CITIZEN))
                    .build();
            outfits.add(CITIZEN);
            for (var slot : appearance.getOutfit().getSlotsList()) {
                addons.add(slot.getItemId());
            }
        }

        public Set<Integer> getNameColors() {
            return nameColors;
        }

        public Set<Integer> getLightColors() {
            return lightColors;
        }

        public Set<Integer> getAuras() {
            return auras;
        }

        public Map<Integer, String> getPetNames() {
            return petNames;
        }

        public Map<Integer, PetColor> getPetColors() {
            return petColors;
        }

        public Map<Integer, Long> getPetExperience() {
            return petExperience;
        }

        public Set<Integer> getEvolvedPets() {
            return evolvedPets;
        }

        public Set<Integer> getPets() {
            return pets;
        }

        public Set<Integer> getAddons() {
            return addons;
        }

        public int getActivePet() {
            return activePet;
        }

        public Set<Integer> getMounts() {
            return mounts;
        }

        public Set<Integer> getOutfits() {
            return outfits;
        }

        public AppearanceSpec getAppearance() {
            return appearance;
        }

        public void setAppearance(AppearanceSpec appearance) {
            this.appearance = appearance;
        }
    }

    /** What evolving a pet costs. */
    static final long EVOLVE_COINS = 100;
    static final long EVOLVE_GOLD = 50_000_000;
    /** A summoned pet's entity id is its owner's id above this. */
    static final long PET_IDS = 3_000_000;

    private final Store store;
    /** The world's map, where a summoned pet stands beside its owner. */
    private final WorldMap map;

    /** The player and server boosts. */
    private final ServerBoosts boosts;

    public CosmeticsService(Store store, WorldMap map) {
        this.store = store;
        this.map = map;
        this.boosts = new ServerBoosts(store);
    }

    /**
     * The snapshot's parts for what the character owns.
     */
    public ServerProto.WorldSnapshot enter(Store.Account account, Store.Character character) {
        Looks looks = character.getLooks();
        synchronized (looks) {
            Storage.Bags.Builder bags = Storage.Bags.newBuilder();
            for (int pet : looks.pets) {
                bags.addEntries(Storage.Bags.BagSlot.newBuilder().setTypeId(pet).setUnlocked(true)
                        .setName(looks.petNames.getOrDefault(pet, ""))
                        .setColor(looks.petColors.getOrDefault(pet, PetColor.GRAY))
                        .setExperience(looks.petExperience.getOrDefault(pet, 0L))
                        .setEvolved(looks.evolvedPets.contains(pet)));
            }
            return ServerProto.WorldSnapshot.newBuilder()
                    .setBags(bags)
                    .setServerState(boosts.enter(account, character))
                    .setWalletBalance(account.getCoins())
                    .setOwned(ServerProto.Owned.newBuilder()
                            .addAllAddons(looks.addons)
                            .addAllOutfits(looks.outfits)
                            .addAllMounts(looks.mounts)
                            .addAllNameColors(looks.nameColors)
                            .addAllLightColors(looks.lightColors)
                            .addAllAuras(looks.auras)
                            .addAllPetNameColors(looks.petNameColors))
                    .build();
        }
    }

    /**
     * Handles the message if it is a look or cosmetic request, and answers whether it was.
     */
    public boolean handle(Connection connection, ClientMessage.ActionMessage message) throws IOException {
        if (message.hasSettingsUpdate() && message.getSettingsUpdate().hasPurchase() && connection.getCharacter() != null) {
            purchase(connection, message.getSettingsUpdate().getPurchase());
            return true;
        }
        if (message.hasBoostCommand() && connection.getCharacter() != null
                && (message.getBoostCommand().hasBoost() || message.getBoostCommand().hasActivateBoost())) {
            boosts.handle(connection, message.getBoostCommand());
            return true;
        }
        if (message.hasTaskUpdate() && message.getTaskUpdate().hasPetEvolve() && connection.getCharacter() != null) {
            evolve(connection, message.getTaskUpdate().getPetEvolve().getPetId());
            return true;
        }
        if (!message.hasClientRequest() || connection.getCharacter() == null) {
            return false;
        }
        ActionMessages.ClientRequest request = message.getClientRequest();
        Looks looks = connection.getCharacter().getLooks();
        // each request is answered with the look (or the pet) as it then stands, a refusal also with a text
        boolean done = false;
        boolean pet = false;
        synchronized (looks) {
            if (request.hasArgs()) {
                // new clothes: kept if the character owns each addon
                done = true;
                for (var slot : request.getArgs().getOutfit().getSlotsList()) {
                    done &= looks.addons.contains(slot.getItemId());
                }
                if (done) {
                    looks.appearance = looks.appearance.toBuilder().setOutfit(request.getArgs().getOutfit())
                            .setCreature(false).build();
                }
            } else if (request.hasNameColorPurchase()) {
                // a name colour: paid the first time, then worn for free
                int color = request.getNameColorPurchase().getColor().getNumber();
                done = looks.nameColors.contains(color)
                        || store.spendCoins(connection.getAccount(), request.getNameColorPurchase().getCost());
                if (done) {
                    looks.nameColors.add(color);
                    looks.appearance = looks.appearance.toBuilder()
                            .setNameColor(request.getNameColorPurchase().getColor()).build();
                }
            } else if (request.hasLightColorPurchase()) {
                // a light colour: paid the first time, then worn for free
                var purchase = request.getLightColorPurchase();
                done = looks.lightColors.contains(purchase.getColor().getNumber())
                        || store.spendCoins(connection.getAccount(), purchase.getCost());
                if (done) {
                    looks.lightColors.add(purchase.getColor().getNumber());
                    looks.appearance = looks.appearance.toBuilder().setLightColor(purchase.getColor()).build();
                }
            } else if (request.hasAuraPurchase()) {
                // an aura: paid the first time, then worn for free; 0 takes it off
                var purchase = request.getAuraPurchase();
                done = purchase.getItemId() == 0 || looks.auras.contains(purchase.getItemId())
                        || store.spendCoins(connection.getAccount(), purchase.getCost());
                if (done) {
                    if (purchase.getItemId() != 0) {
                        looks.auras.add(purchase.getItemId());
                    }
                    looks.appearance = looks.appearance.toBuilder().setAuraId(purchase.getItemId()).build();
                }
            } else if (request.hasPetNameRequest()) {
                // the summoned pet's new name, paid with coins
                var rename = request.getPetNameRequest();
                pet = true;
                done = rename.getPetId() == PET_IDS + connection.getAccount().getId() && looks.activePet != 0
                        && store.spendCoins(connection.getAccount(), rename.getPrice());
                if (done) {
                    looks.petNames.put(looks.activePet, rename.getName());
                }
            } else if (request.hasPetColorRequest()) {
                // the summoned pet's name colour: paid the first time, then free
                var recolor = request.getPetColorRequest();
                int color = recolor.getColor().getNumber();
                pet = true;
                done = recolor.getPetId() == PET_IDS + connection.getAccount().getId() && looks.activePet != 0
                        && (looks.petNameColors.contains(color)
                        || store.spendCoins(connection.getAccount(), recolor.getPrice()));
                if (done) {
                    looks.petNameColors.add(color);
                    looks.petColors.put(looks.activePet, recolor.getColor());
                }
            } else if (request.hasPet()) {
                // summons an owned pet, or dismisses it
                int summoned = request.getPet().getPetId();
                pet = true;
                done = looks.pets.contains(summoned);
                if (done) {
                    looks.activePet = request.getPet().getActive() ? summoned : 0;
                }
            } else if (request.hasMount()) {
                // rides an owned mount, or dismounts with 0
                int mount = request.getMount().getMountId();
                done = mount == 0 || looks.mounts.contains(mount);
                if (mount == 0) {
                    looks.appearance = looks.appearance.toBuilder().clearMount().build();
                } else if (done) {
                    looks.appearance = looks.appearance.toBuilder().setMount(mount).build();
                }
            } else if (request.hasColorChange()) {
                // an outfit and its colours: kept if the character owns the outfit
                var colors = request.getColorChange().getColorPart();
                done = looks.outfits.contains(colors.getLookType());
                if (done) {
                    looks.appearance = looks.appearance.toBuilder().setColorPart(colors).setCreature(true).build();
                }
            } else {
                return false;
            }
            answer(connection, looks, done, pet);
        }
        return true;
    }

    /** The answer to a look or pet request: the look or the pet as it stands, and a refusal's text. */
    private void answer(Connection connection, Looks looks, boolean done, boolean pet) throws IOException {
        if (!done) {
            connection.send(ServerProto.Message.newBuilder().setPayload(ServerProto.Payload.newBuilder()
                    .setEvent(GameMessages.ServerEvent.newBuilder().setEntityLabel(GameMessages.EntityLabel.newBuilder()
                            .setLabel("Not possible.")))).build());
        }
        if (pet) {
            sendPet(connection, looks);
        } else {
            sendLook(connection);
        }
    }

    /**
     * Evolves an owned pet of level 100 or more that stands summoned on the map, for 100 coins and
     * 50,000,000 gold.
     */
    private void evolve(Connection connection, int pet) throws IOException {
        Store.Character character = connection.getCharacter();
        Looks looks = character.getLooks();
        synchronized (looks) {
            boolean done = looks.pets.contains(pet) && !looks.evolvedPets.contains(pet) && looks.activePet == pet
                    && CoinMath.levelOf(looks.petExperience.getOrDefault(pet, 0L)) >= 100
                    && character.getGold() >= EVOLVE_GOLD && store.spendCoins(connection.getAccount(), EVOLVE_COINS);
            if (done) {
                character.setGold(character.getGold() - EVOLVE_GOLD);
                looks.evolvedPets.add(pet);
            }
            answer(connection, looks, done, true);
        }
    }

    /**
     * Sends the summoned pet's entity, standing on its owner's cell, or takes the dismissed one
     * away.
     */
    private void sendPet(Connection connection, Looks looks) throws IOException {
        long owner = connection.getAccount().getId();
        GameMessages.ServerEvent.Builder event = GameMessages.ServerEvent.newBuilder();
        Body.Cell2 cell = map.getCell(owner);
        if (looks.activePet == 0 || cell == null) {
            event.setEntityDespawn(GameMessages.EntityDespawn.newBuilder().setEntityId(PET_IDS + owner));
        } else {
            event.setEntitySpawn(GameMessages.EntitySpawn.newBuilder().setEntity(PlayerPetBuilder.newBuilder()
                    .setId(PET_IDS + owner)
                    .setCell(cell)
                    .setFacing(Body.BodyPart.Direction.SOUTH)
                    .setSpeed(0.3f)
                    .setHealth(100)
                    .setPet(PlayerPetBuilder.Pet.newBuilder()
                            .setTypeId(looks.activePet)
                            .setPetId(looks.activePet)
                            .setOwnerId(owner)
                            .setMaxHealth(100)
                            .setName(looks.petNames.getOrDefault(looks.activePet, ""))
                            .setNameColor(looks.petColors.getOrDefault(looks.activePet, PetColor.GRAY))
                            .setEvolved(looks.evolvedPets.contains(looks.activePet))
                            .setActive(true))));
        }
        connection.send(ServerProto.Message.newBuilder()
                .setPayload(ServerProto.Payload.newBuilder().setEvent(event)).build());
    }

    /**
     * Sends the player its own entity again with its profile as the character now stands: the look
     * it wears, its gold.
     */
    static void sendLook(Connection connection) throws IOException {
        connection.send(ServerProto.Message.newBuilder()
                .setPayload(ServerProto.Payload.newBuilder()
                        .setEvent(GameMessages.ServerEvent.newBuilder()
                                .setEntitySpawn(GameMessages.EntitySpawn.newBuilder()
                                        .setEntity(PlayerPetBuilder.newBuilder()
                                                .setId(connection.getAccount().getId())
                                                .setProfile(connection.getCharacter().profile())))))
                .build());
    }

    /**
     * A mount, an outfit, an addon or a pet bought with coins: paid from the account's coins
     * that the store keeps, or refused when they are too few.
     */
    private void purchase(Connection connection, OutfitPurchaseRequest purchase) throws IOException {
        Looks looks = connection.getCharacter().getLooks();
        FastPassPurchase.ErrorCode code = FastPassPurchase.ErrorCode.SUCCESSFUL;
        synchronized (looks) {
            Set<Integer> owned = purchase.hasMountId() ? looks.mounts : purchase.hasOutfitId() ? looks.outfits
                    : purchase.hasAddonId() ? looks.addons : purchase.hasPetType() ? looks.pets : null;
            int id = purchase.getMountId() + purchase.getOutfitId() + purchase.getAddonId() + purchase.getPetType();
            if (owned == null || owned.contains(id) || purchase.getPrice() < 0
                    || !store.spendCoins(connection.getAccount(), purchase.getPrice())) {
                code = FastPassPurchase.ErrorCode.OTHER_ERROR;
            } else {
                owned.add(id);
            }
        }
        connection.send(ServerProto.Message.newBuilder()
                .setPayload(ServerProto.Payload.newBuilder()
                        .setSync(SyncMessage.newBuilder()
                                .setFastPassPurchase(FastPassPurchase.newBuilder().setCode(code))))
                .build());
    }
}
