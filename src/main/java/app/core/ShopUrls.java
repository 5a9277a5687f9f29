/*
 * Builds a shop link by choosing a language-specific base that ends in a user-id query, then
 * appending the identifier.
 */
package app.core;

import app.util.Language;

/**
 * Shop URL generation.
 */
public class ShopUrls {
	private static String shopUrlForLanguage(Language language) {
		switch (language) {
			case PORTUGUESE:
				return "https://game.example/pt-br/loja?user-id=";
			case SPANISH:
				return "https://game.example/es/tienda?user-id=";
			case POLISH:
				return "https://game.example/pl/sklep?user-id=";
			default:
				return "https://www.game.example/shop?user-id=";
		}
	}

	public static String buildShopUrl(String sourceString, String gIdentifier, Language language) {
		String baseShopURL = shopUrlForLanguage(language);
		String shopURLString = baseShopURL + gIdentifier;
		// A non-empty source is appended after a colon, so source menu adds :menu. An empty source
		// leaves just the base plus the identifier.
		if (!sourceString.isEmpty())
			shopURLString += ":" + sourceString;
		return shopURLString;
	}
}
