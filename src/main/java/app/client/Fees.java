package app.client;

public class Fees {

    /**
     * The postage on gold sent by mail: a tenth of it, rounded down, paid on top of the gold.
     */
    public static long mailFee(long gold) {
        return gold / 10;
    }
}
