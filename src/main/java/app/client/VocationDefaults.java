package app.client;

/**
 * The vocations that automatic friendly targeting picks until the player narrows them: all of
 * them, one bit per vocation as EnumBitFlags keeps them.
 */
public class VocationDefaults {
    public static final int DEFAULT_VOCATIONS = EnumBitFlags.allFlagsMask;
}
