/*
 * Treats an int as a bit set of hero classes, with one bit per class at the position given by its
 * proto number.
 */
package app.client;

import game.hero.HeroProto;

public class EnumBitFlags {
    /**
     * Sets one low bit per declared class, for example 15 for four classes; this matches the flag
     * bits only if the proto numbers run from 0 without gaps.
     */
    public static int allFlagsMask = (1 << HeroProto.Hero.HeroClass.values().length) - 1;
    public static int noFlags = 0;

    public static boolean hasFlag(int flags, HeroProto.Hero.HeroClass heroClass) {
        return (flags & (1 << heroClass.getNumber())) != 0;
    }

    /**
     * Returns a new value and leaves the argument unchanged, so callers must store the result.
     */
    public static int setFlag(int flags, HeroProto.Hero.HeroClass heroClass, boolean enabled) {
        if (enabled) {
            return flags | (1 << heroClass.getNumber());
        } else {
            return flags & ~(1 << heroClass.getNumber());
        }
    }
}
