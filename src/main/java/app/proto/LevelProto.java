package app.proto;

/**
 * The states of the world's features that GameWorld keeps between the server's answers. Nothing
 * reads their contents yet.
 */
public final class LevelProto {

    private LevelProto() {
    }

    public static class ArenaState {
    }

    public static class ChallengeState {
    }

    public static class ClanState {
    }

    public static class EventState {
    }

    public static class ExchangeState {
    }

    public static class GoalState {
    }

    public static class InfoState {
    }

    public static class JobState {
    }

    public static class OfferState {
    }

    public static class ShopState {
    }

    public static class VoteState {
    }
}
