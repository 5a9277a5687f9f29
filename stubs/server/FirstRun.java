// Stands in for a game world server's first run of a character: a character that enters a world for
// the first time is at the storyline's first stage and has chosen no clothing; saving its first
// outfit ends its first run.
package server;

import app.proto.ClientMessage;
import app.proto.PlayerProto.PlayerPetBuilder;
import app.proto.ServerProto;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The characters of the world that have not saved their first clothing.
 */
public class FirstRun {

    private final Set<Store.Character> unclothed = ConcurrentHashMap.newKeySet();

    /**
     * A character that enters, before it is placed in the world: one that never entered a world
     * starts its first run.
     */
    public void enter(Store.Character character) {
        if (character.getWorld() == null) {
            unclothed.add(character);
        }
    }

    /**
     * The part of the snapshot that tells the first run: stage 1 of a character without clothing.
     */
    public ServerProto.WorldSnapshot snapshot(Store.Character character) {
        PlayerPetBuilder.Profile.Builder profile = PlayerPetBuilder.Profile.newBuilder();
        if (unclothed.contains(character)) {
            profile.setStage(1).setClothing(false);
        }
        return ServerProto.WorldSnapshot.newBuilder()
                .setPlayerEntity(PlayerPetBuilder.newBuilder().setProfile(profile)).build();
    }

    /**
     * An outfit saved ends the first run; the cosmetics service answers the request, so this
     * returns false.
     */
    public boolean handle(Connection connection, ClientMessage.ActionMessage message) {
        if (message.hasClientRequest() && message.getClientRequest().getArgs().hasOutfit()) {
            unclothed.remove(connection.getCharacter());
        }
        return false;
    }
}
