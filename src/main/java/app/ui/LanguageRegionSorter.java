/*
 * Sorts market items in place by region, in a region order chosen for a language. Four
 * per-language rank tables are built once into a static map when the class loads. sortRegions
 * passes a comparator that looks up each item's region rank for the given language, so lower ranks
 * sort first.
 */
package app.ui;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;

import app.util.Language;
import app.client.MarketItem;
import app.client.MarketItem.Region;

public class LanguageRegionSorter
{
	/**
	 * Keys are Portuguese, Spanish, Polish and English, and each table ranks four regions from 0
	 * to 3.
	 */
	final static ObjectMap<Language, ObjectIntMap<Region>> ORDER_BY_LANGUAGE = buildOrderMap();

	private static int compareRegions(Language lang, MarketItem a, MarketItem b) {
		// The language must have a table here: for any other language order is null and the lookup
		// throws. A region missing from the table ranks 0, tying with the first region.
		ObjectIntMap<Region> order = ORDER_BY_LANGUAGE.get(lang);
		return Integer.compare(order.get(a.getRegion(), 0),
							   order.get(b.getRegion(), 0)
		);
	}

	private static ObjectIntMap<Region> englishOrder()
	{
		ObjectIntMap<Region> intMap = new ObjectIntMap<>();
		intMap.put(Region.EUROPE, 0);
		intMap.put(Region.NORTH_AMERICA, 1);
		intMap.put(Region.SOUTH_EAST_ASIA, 2);
		intMap.put(Region.SOUTH_AMERICA, 3);
		return intMap;
	}

	private static ObjectMap<Language, ObjectIntMap<Region>> buildOrderMap()
	{ObjectMap<Language, ObjectIntMap<Region>> map = new ObjectMap<>();
		map.put(Language.PORTUGUESE, portugueseOrder());
		map.put(Language.SPANISH, spanishOrder());
		map.put(Language.POLISH, polishOrder());
		map.put(Language.ENGLISH, englishOrder());
		return map;
	}

	private static ObjectIntMap<Region> polishOrder()
	{
		ObjectIntMap<Region> intMap = new ObjectIntMap<>();
		intMap.put(Region.EUROPE, 0);
		intMap.put(Region.NORTH_AMERICA, 1);
		intMap.put(Region.SOUTH_AMERICA, 2);
		intMap.put(Region.SOUTH_EAST_ASIA, 3);
		return intMap;
	}

	private static ObjectIntMap<Region> portugueseOrder()
	{ObjectIntMap<Region> intMap = new ObjectIntMap<>();
		// Example: for Portuguese a South America item (rank 0) sorts before a Europe item (rank
		// 2), while the English table puts Europe first.
		intMap.put(Region.SOUTH_AMERICA, 0);
		intMap.put(Region.NORTH_AMERICA, 1);
		intMap.put(Region.EUROPE, 2);
		intMap.put(Region.SOUTH_EAST_ASIA, 3);
		return intMap;
	}

	private static ObjectIntMap<Region> spanishOrder()
	{
		ObjectIntMap<Region> intMap = new ObjectIntMap<>();
		intMap.put(Region.NORTH_AMERICA, 0);
		intMap.put(Region.SOUTH_AMERICA, 1);
		intMap.put(Region.EUROPE, 2);
		intMap.put(Region.SOUTH_EAST_ASIA, 3);
		return intMap;
	}

	private static int compare(Language language, MarketItem a, MarketItem b)
	{
		return compareRegions(language, a, b);
	}

	public static void sortRegions(Array<MarketItem> regions, Language language)
	{
		regions.sort((a, b) -> compare(language, a, b));
	}
}
