// Stands in for the game world server's spells: the spells each character has learned and its mana
// (kept by the Store), the spells learned at the wizard NPC for their gold price, the casts the
// player asks for, from the spell data (src/main/assets/data/spells.data), the exhaustion a cast
// leaves, what its power does (a heal restores the caster's health, a hostile spell strikes the
// targeted creature) and the swap of places that spell 81 names.
package server;

import app.client.StatCalculator;
import app.data.GameDataProto.SpellInfo;
import app.loaders.DataFile;
import app.messages.GameMessages;
import app.proto.ClientMessage;
import app.proto.EventRequest;
import app.proto.OutfitRequest;
import app.proto.PlayerProto.PlayerPetBuilder;
import app.proto.ServerProto;

import com.badlogic.gdx.files.FileHandle;

import game.hero.HeroProto.Hero.HeroClass;

import proto.SyncProto;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A cast is taken when the character has learned the spell, has its level and its mana, and is not
 * exhausted on the spell's side (friendly or hostile); it takes the mana and exhausts that side.
 * What is refused is told with a text.
 */
public class SpellService {

    /** How long a cast keeps the caster from casting another spell of its side. */
    static final int EXHAUSTION_MILLIS = 2000;
    /** What a new character knows (data/spells.data): heal, and fireball from level 3. */
    static final int[] STARTING_SPELLS = {1, 2};
    /** The spell that the client's auto swap casts on a tapped player (app.core.AutoAttack). */
    static final int SWAP = 81;

    private final Store store;
    private final WorldMap map;
    private final Map<Integer, SpellInfo> definitions = new HashMap<>();

    /**
     * A character's spells: those learned, its mana and until when each side is exhausted.
     */
    public static class Spells {
        private final Set<Integer> learned = ConcurrentHashMap.newKeySet();
        private volatile int mana;
        private long friendlyUntil;
        private long hostileUntil;

        Spells(Store.Character character) {
            for (int spell : STARTING_SPELLS) {
                learned.add(spell);
            }
            mana = StatCalculator.maxMana(character.getLevel(), HeroClass.forNumber(character.getVocation()));
        }

        public Set<Integer> getLearned() {
            return learned;
        }

        public int getMana() {
            return mana;
        }

        public void setMana(int mana) {
            this.mana = mana;
        }
    }

    public SpellService(Store store, WorldMap map) {
        this.store = store;
        this.map = map;
        for (SpellInfo spell : DataFile.read(new FileHandle(new File(WorldMap.DATA, "spells.data")),
                SpellInfo.getDefaultInstance())) {
            definitions.put(spell.getId(), spell);
        }
    }

    /**
     * @return the part of the world's starting state that the character's spells make: the spells
     *     learned and the player's mana, to merge over the rest
     */
    public ServerProto.WorldSnapshot enter(Store.Character character) {
        Spells spells = store.getSpells(character);
        return ServerProto.WorldSnapshot.newBuilder()
                .addAllLearnedSpells(spells.getLearned())
                .setPlayerEntity(PlayerPetBuilder.newBuilder()
                        .setProfile(PlayerPetBuilder.Profile.newBuilder().setMana(spells.getMana())))
                .build();
    }

    /**
     * Answers the casts of the character on this connection.
     *
     * @return false when the message holds no cast, or more than casts (steps, a target), for another
     *     service to answer
     */
    public boolean handle(Connection connection, ClientMessage.ActionMessage message) throws IOException {
        if (connection.getCharacter() != null && message.getTaskUpdate().getRequest().hasSpellId()) {
            learn(connection, message.getTaskUpdate().getRequest());
            return true;
        }
        if (connection.getCharacter() == null || !message.hasTargetUpdateList()
                || message.getTargetUpdateList().getCastRequestCount() == 0) {
            return false;
        }
        for (EventRequest.CastRequest cast : message.getTargetUpdateList().getCastRequestList()) {
            SpellInfo spell = definitions.get(cast.getSpellId());
            String refusal = spell == null ? "You don't know this spell." : cast(connection.getCharacter(), spell);
            if (refusal != null) {
                connection.send(ServerProto.Message.newBuilder()
                        .setPayload(ServerProto.Payload.newBuilder().setEvent(GameMessages.ServerEvent.newBuilder()
                                .setEntityLabel(GameMessages.EntityLabel.newBuilder().setLabel(refusal))))
                        .build());
            } else {
                connection.send(ServerProto.Message.newBuilder()
                        .setPayload(ServerProto.Payload.newBuilder().setExhaustion(ServerProto.SpellExhaustion.newBuilder()
                                .setFriendly(spell.getFriendly()).setDuration(EXHAUSTION_MILLIS)))
                        .build());
                // a friendly spell's power heals the caster, a hostile one's strikes its target
                if (spell.getPower() > 0 && spell.getFriendly()) {
                    map.heal(connection, spell.getPower());
                } else if (spell.getPower() > 0) {
                    map.strike(connection, cast.getTargetId(), spell.getPower());
                } else if (spell.getId() == SWAP) {
                    map.swap(connection, cast.getTargetId());
                }
            }
        }
        EventRequest.TargetUpdateList list = message.getTargetUpdateList();
        return list.getUpdateCount() == 0 && list.getTileCount() == 0
                && list.getRequestCase() == EventRequest.TargetUpdateList.RequestCase.REQUEST_NOT_SET;
    }

    /**
     * Casts the spell: takes its mana and exhausts its side.
     *
     * @return null when cast, else the refusal's text
     */
    String cast(Store.Character character, SpellInfo spell) {
        Spells spells = store.getSpells(character);
        long now = System.currentTimeMillis();
        synchronized (spells) {
            if (!spells.learned.contains(spell.getId())) {
                return "You don't know this spell.";
            }
            if (character.getLevel() < spell.getRequiredLevel()) {
                return "Your level is too low.";
            }
            if (now < (spell.getFriendly() ? spells.friendlyUntil : spells.hostileUntil)) {
                return "You are exhausted.";
            }
            if (spells.mana < spell.getManaCost()) {
                return "You don't have enough mana.";
            }
            spells.mana -= spell.getManaCost();
            if (spell.getFriendly()) {
                spells.friendlyUntil = now + EXHAUSTION_MILLIS;
            } else {
                spells.hostileUntil = now + EXHAUSTION_MILLIS;
            }
        }
        return null;
    }

    /**
     * Learns a spell at the wizard for its gold price, once; a refusal is told with a text. The
     * answer ends with the character's items, which clear the client's pending request.
     */
    private void learn(Connection connection, OutfitRequest.Request request) throws IOException {
        Store.Character character = connection.getCharacter();
        SpellInfo spell = definitions.get(request.getSpellId());
        Set<Integer> learned = store.getSpells(character).getLearned();
        String refusal = null;
        synchronized (character.getItems()) {
            if (spell == null || learned.contains(spell.getId())) {
                refusal = "Not possible.";
            } else if (spell.getPrice() > character.getGold()) {
                refusal = "Not enough gold.";
            } else {
                character.setGold(character.getGold() - spell.getPrice());
                learned.add(spell.getId());
            }
        }
        if (refusal != null) {
            connection.send(ServerProto.Message.newBuilder()
                    .setPayload(ServerProto.Payload.newBuilder().setEvent(GameMessages.ServerEvent.newBuilder()
                            .setEntityLabel(GameMessages.EntityLabel.newBuilder().setLabel(refusal))))
                    .build());
        } else if (spell.getPrice() > 0) {
            connection.send(ServerProto.Message.newBuilder()
                    .setPayload(ServerProto.Payload.newBuilder().setSync(SyncProto.SyncMessage.newBuilder()
                            .setGoldGain(SyncProto.GoldGain.newBuilder().setAmount(-spell.getPrice()))))
                    .build());
        }
        InventoryService.sendItems(connection, character.getItems());
    }
}
