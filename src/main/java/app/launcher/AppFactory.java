package app.launcher;

/**
 * Creates the game that the launcher runs.
 */
public interface AppFactory {

    AppHandle create();
}
