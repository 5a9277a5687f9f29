package billing;

/**
 * The purchases that a store app reports.
 */
public final class PurchaseFlow {

    private PurchaseFlow() {
    }

    /**
     * A paid purchase, known to the account server by its id.
     */
    public static class Result {

        private final String id;

        public Result(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
