package app.data;

import app.data.GameDataProto.Card;

/**
 * The collectible cards, by id, as read from data/cards.data.
 */
public class CardData extends CatalogMap<Card> {

}
