package app.state;

/**
 * The world's source of random numbers.
 */
public class RandomSource {
}
