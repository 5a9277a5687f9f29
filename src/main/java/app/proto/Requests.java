package app.proto;

/**
 * The requests GameWorld keeps while they wait for the server's answer. Nothing reads their
 * contents yet.
 */
public final class Requests {

    private Requests() {
    }

    public static class BanRequest {
    }

    public static class BuyRequest {
    }

    public static class DonationRequest {
    }

    public static class DuelRequest {
    }

    public static class ExchangeRequest {
    }

    public static class VoteRequest {
    }

    public enum OutfitMode {
    }
}
