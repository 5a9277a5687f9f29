// Stands in for the game world server's keeping of looks and cosmetics: each character's outfit
// and colours, and the outfits, addons, mounts, pets and colours it owns, sent in the snapshot
// and changed by the client's requests.
package server;

import app.client.OutfitFactory;
import app.proto.ActionMessages;
import app.proto.AppearanceData.AppearanceSpec;
import app.proto.ClientMessage;
import app.proto.ServerProto;
import game.hero.HeroProto.Hero.HeroClass;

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

        public AppearanceSpec getAppearance() {
            return appearance;
        }
    }

    /**
     * The character's look, for the snapshot's player.
     */
    public AppearanceSpec appearance(Store.Character character) {
        return character.getLooks().appearance;
    }

    /**
     * The snapshot's parts for what the character owns.
     */
    public ServerProto.WorldSnapshot enter(Store.Character character) {
        Looks looks = character.getLooks();
        synchronized (looks) {
            return ServerProto.WorldSnapshot.newBuilder()
                    .setOwned(ServerProto.Owned.newBuilder()
                            .addAllAddons(looks.addons)
                            .addAllOutfits(looks.outfits))
                    .build();
        }
    }

    /**
     * Handles the message if it is a look or cosmetic request, and answers whether it was.
     */
    public boolean handle(Connection connection, ClientMessage.ActionMessage message) {
        if (!message.hasClientRequest() || connection.getCharacter() == null) {
            return false;
        }
        ActionMessages.ClientRequest request = message.getClientRequest();
        Looks looks = connection.getCharacter().getLooks();
        synchronized (looks) {
            if (request.hasArgs()) {
                // new clothes: kept if the character owns each addon
                for (var slot : request.getArgs().getOutfit().getSlotsList()) {
                    if (!looks.addons.contains(slot.getItemId())) {
                        return true;
                    }
                }
                looks.appearance = looks.appearance.toBuilder().setOutfit(request.getArgs().getOutfit())
                        .setCreature(false).build();
            } else if (request.hasColorChange()) {
                // an outfit and its colours: kept if the character owns the outfit
                var colors = request.getColorChange().getColorPart();
                if (looks.outfits.contains(colors.getLookType())) {
                    looks.appearance = looks.appearance.toBuilder().setColorPart(colors).setCreature(true).build();
                }
            } else {
                return false;
            }
        }
        return true;
    }
}
