/*
 * Snapshots, per slot number, the definition mode number and a lock flag for every value the
 * world's map holds, and reports a change when either snapshot differs by content from the
 * previous call's.
 */
package app.property.watch;

import app.entity.Attacker;
import app.world.GameWorld;
import com.badlogic.gdx.utils.IntIntMap;

public class EnergyWatcher extends PropertyWatcher {
    private final IntIntMap lastCounts = new IntIntMap();
    private final IntIntMap lastFlags = new IntIntMap();

    private final IntIntMap counts = new IntIntMap();
    private final IntIntMap flags = new IntIntMap();

    public EnergyWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        counts.clear();
        flags.clear();

        for (Attacker attacker : game.getAttackers().values()) {
            // Keys are slot numbers, so two values in one slot leave only the one iterated last.
            counts.put(attacker.getSlot().getNumber(), attacker.getDefinition().getDefinition().getMode().getNumber());
            // Stored as 0 when locked and 1 when unlocked, so the flag map can be compared by
            // content with IntIntMap.equals.
            flags.put(attacker.getSlot().getNumber(), attacker.isLocked() ? 0 : 1);
        }

        if (counts.equals(lastCounts) && flags.equals(lastFlags)) {
            return false;
        }
        lastCounts.clear();
        lastCounts.putAll(counts);

        lastFlags.clear();
        lastFlags.putAll(flags);

        return true;
    }
}
