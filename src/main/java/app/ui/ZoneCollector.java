/*
 * Collects the pets in a game world that are owned by the current player.
 */
package app.ui;

import app.entity.Pet;
import app.world.GameWorld;

import com.badlogic.gdx.utils.Array;

public class ZoneCollector {

    private final Array<Pet> collected = new Array<>();

    public Array<Pet> collectZoneItems(final GameWorld session) {
        // One array is reused and cleared on every call, so a list returned earlier is emptied and
        // refilled by the next call; copy it to keep it.
        collected.clear();

        for (final var entity : session.getEntities().values()) {
            if (!(entity instanceof Pet pet)) {
                continue;
            }

            if (pet.getOwnerId()
                    != session.getPlayerId()) {
                continue;
            }

            collected.add(pet);
        }

        return collected;
    }
}
