package app.data;

import app.data.CardTypes.Card;

/**
 * The collectible cards, by id, as read from data/cards.data.
 */
public class CardData extends CatalogMap<Card> {

}
