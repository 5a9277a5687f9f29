package app.state;

/**
 * The particle effects the world plays.
 */
public class ParticleTracker {
}
