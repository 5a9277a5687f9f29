package app.world;

import app.proto.ServerProto;

/**
 * Applies what the world tells of the character's collections: the bestiary answers the pending
 * bestiary or achievements request, the prey answers the pending reroll, the album's cards replace
 * the collected ones, the monster killed last becomes the progress row's tracked monster. The
 * bestiary and the prey are new instances, which the windows' watchers see; the album's cards
 * are refilled in the same set, whose size the card count watcher compares.
 */
public final class CollectionUpdates {

    private CollectionUpdates() {
    }

    public static void apply(GameWorld game, ServerProto.Collections collections) {
        if (collections.hasBestiary()) {
            game.getServerState().setBestiary(collections.getBestiary());
            game.getServerState().setPendingRequest(null);
        }
        if (collections.hasPrey()) {
            game.setPrey(collections.getPrey());
            game.setPendingChoice(null);
        }
        if (collections.hasTracked()) {
            game.getBoosts().setBestiaryMonster(collections.getTracked());
        }
        if (collections.hasAlbum()) {
            game.getOwnedItems().getCardIds().clear();
            for (int itemId : collections.getAlbum().getItemIdsList()) {
                game.getOwnedItems().getCardIds().add(itemId);
            }
        }
    }
}
