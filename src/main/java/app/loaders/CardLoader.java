/*
 * Loads a data file of Card entries into a CardData, keyed by each entry's getId, through
 * DataLoader.
 */
package app.loaders;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.data.CardData;
import app.data.CardTypes.Card;

public class CardLoader extends DataLoader<CardData, Card> {

    public CardLoader(FileHandleResolver resolver) {
        super(resolver, Card.getDefaultInstance(), Card::getId, CardData::new);
    }

}
