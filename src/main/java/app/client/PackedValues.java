/*
 * Packs three ints into one: the third occupies the low bits, the first starts at bit 2 and the
 * second starts at bit 17.
 */
package app.client;

import app.proto.Body.Cell2;

public class PackedValues {
    /**
     * pack(3, 1, 2) = 2 + 12 + 131072 = 131086, which unpacks to first 3 and second 1.
     */
    public static int pack(int first, int second, int third) {
        return third + (first << 2) + (second << 17);
    }

    public static int packFromStats(Cell2 stats) {
        return pack(stats.getX(), stats.getY(), stats.getZ());
    }

    /**
     * Keeps 15 bits, so a first value above 32767 does not round-trip.
     */
    public static int unpackFirst(int packed) {
        return (packed >> 2) & 0x7fff;
    }

    public static int unpackSecond(int packed) {
        return (packed >> 17) & 0x7fff;
    }
}
