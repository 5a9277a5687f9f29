package app.state;

/**
 * Who the player blocks.
 */
public class SocialState {
}
