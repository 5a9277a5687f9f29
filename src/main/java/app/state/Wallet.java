package app.state;

/**
 * The player's shop coins.
 */
public class Wallet {

    public Wallet(long balance, long limit) {
    }
}
