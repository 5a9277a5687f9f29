package app.scene;

/**
 * The music of the game: its volume, its tempo, and the announcements that change the track.
 */
public class SettingsStore {
}
