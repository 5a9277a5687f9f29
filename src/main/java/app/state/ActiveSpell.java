package app.state;

/**
 * The passive exhaustion after a friendly spell.
 */
public class ActiveSpell {
}
