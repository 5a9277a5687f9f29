/*
 * Counts, once at construction, the unlocked attackers of each of the light, dark and nature modes
 * in a game world. From those fixed counts it derives a single dominant element and the number of
 * open slots.
 */
package app.ui;

import app.world.GameWorld;

import app.proto.ItemProto.ItemDefinition.ItemMode;
import app.equipment.Equipment.Placement;

public class ElementBalance {

    private final int lightCount;
    private final int darkCount;
    private final int natureCount;

    public ElementBalance(final GameWorld session) {
        lightCount = countUnlocked(
                ItemMode.LIGHT,
                session
        );

        darkCount = countUnlocked(
                ItemMode.DARK,
                session
        );

        natureCount = countUnlocked(
                ItemMode.NATURE,
                session
        );
    }

    private static int countUnlocked(
            final ItemMode element,
            final GameWorld session
    ) {
        var count = 0;

        // An attacker counts only if it has exactly this mode and is not locked.
        for (final var attacker : session.getAttackers().values()) {
            if (attacker.getDefinition()
                    .getDefinition()
                    .getMode() != element) {
                continue;
            }

            if (!attacker.isLocked()) {
                ++count;
            }
        }

        return count;
    }

    public ItemMode getDominantElement() {
        final var light = lightCount >= 5;
        final var dark = darkCount >= 5;
        final var nature = natureCount >= 5;

        // An element dominates at 5 or more unlocked attackers, and only if it is the only one to
        // reach 5. Light 5 and dark 2 gives LIGHT, while light 5 and dark 6 gives NONE.
        if ((light ? 1 : 0)
                + (dark ? 1 : 0)
                + (nature ? 1 : 0)
                > 1) {
            return ItemMode.NONE;
        } else if (light) {
            return ItemMode.LIGHT;
        } else if (dark) {
            return ItemMode.DARK;
        } else if (nature) {
            return ItemMode.NATURE;
        }

        return ItemMode.NONE;
    }

    public int getDarkCount() {
        return darkCount;
    }

    public int getLightCount() {
        return lightCount;
    }

    public int getNatureCount() {
        return natureCount;
    }

    public int getOpenCount() {
        // One slot value is excluded before the three counts are subtracted. With 10 slot values
        // and 6 counted attackers this returns 3, and it goes negative once the counts exceed the
        // remaining slots.
        return Placement.Slot.values().length
                - 1
                - (lightCount + darkCount + natureCount);
    }
}
