package app.state;

/**
 * The chat lines the player has received.
 */
public class ChatState {
}
