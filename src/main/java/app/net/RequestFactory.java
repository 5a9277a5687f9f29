package app.net;

import app.assets.Assets;
import app.assets.PairList;
import app.assets.PairListParameters;
import app.assets.PairLoaderParameters;
import app.data.CardTypes;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.utils.Array;

import java.util.function.Consumer;

/**
 * Requests for the card images kept on the content server. A request names one image pair per
 * card, in the order of the cards.
 */
public class RequestFactory {

    private static final String CARDS = "cards";

    public static AssetDescriptor<PairList> create(Array<CardTypes.Card> cards) {
        PairListParameters parameters = new PairListParameters();
        for (CardTypes.Card card : cards) {
            parameters.getEntries().add(new PairLoaderParameters()
                    .setMode(card.getMode())
                    .setIndex(card.getSpriteKey()));
        }
        return new AssetDescriptor<>(CARDS, PairList.class, parameters);
    }

    /**
     * Queues the request; the callback gets the pairs once they have loaded, while the assets
     * update.
     */
    public static void send(Assets assets, AssetDescriptor<PairList> request, Consumer<PairList> callback) {
        // All requests share the cards folder, which is also the list's name: the list of an
        // earlier request is dropped so that this one loads.
        if (assets.contains(request.fileName)) {
            assets.unload(request.fileName);
        }
        request.params.loadedCallback = (manager, fileName, type) ->
                callback.accept(manager.get(fileName, PairList.class));
        assets.load(request);
    }
}
