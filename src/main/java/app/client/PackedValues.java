package app.client;

import app.protocol.Messages.Position;

public class PackedValues {
    public static int pack(int first, int second, int third) {
        // Layout: third in bits 0-1, first in bits 2-16, second from bit 17; pack(3, 1, 2) =
        // 131086.
        return third + (first << 2) + (second << 17);
    }

    public static int packFromStats(Position stats) {
        return pack(stats.getX(), stats.getY(), stats.getLayer());
    }

    public static int unpackFirst(int packed) {
        return (packed >> 2) & 0x7fff;
    }

    public static int unpackSecond(int packed) {
        return (packed >> 17) & 0x7fff;
    }
}
