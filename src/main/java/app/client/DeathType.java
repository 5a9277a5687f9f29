package app.client;

/**
 * Names two death kinds, DEAD and EXPERIENCE, as plain constants with no extra data.
 */
public enum DeathType {
    DEAD,
    EXPERIENCE
}
