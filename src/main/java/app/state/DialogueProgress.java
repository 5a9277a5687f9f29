package app.state;

/**
 * Which story dialogue plays and how far it has got.
 */
public class DialogueProgress {
}
