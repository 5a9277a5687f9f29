package app.state;

/**
 * The quests the player follows on screen.
 */
public class QuestTracker {
}
