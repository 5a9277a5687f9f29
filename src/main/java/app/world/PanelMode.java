package app.world;

/**
 * The step of the new player's tutorial that the HUD is in. NONE is play without a tutorial
 * step; most HUD panels only show in NONE.
 */
public enum PanelMode {
    NONE,
    SELECTING_CLOTHING,
    READING_FIRST_STORY_DIALOGUE,
    SELECTING_TOUCHPAD,
    LEARNING_MOVEMENTS,
    BEING_WELCOMED,
    WAITING_WELCOME
}
