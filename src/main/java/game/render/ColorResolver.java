/*
 * Turns a dash-separated key into a render color. The last segment is looked up in libGDX's named
 * Colors table, and unknown names fall back to light gray. A few named colors are then rescaled,
 * and the result is cached per full key.
 */
package game.render;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Locale;

/** Color resolver for the renderer. */

public class ColorResolver {

	/**
	 * Factors scale red, green and blue; alpha is multiplied by 1.
	 */
	private static final ObjectFloatMap<Color> boosts = createBoosts();

	private final ObjectMap<String, Color> cache = new ObjectMap<>();

	private static ObjectFloatMap<Color> createBoosts() {
		ObjectFloatMap<Color> map = new ObjectFloatMap<>();
		map.put(Color.GREEN, 0.7f);
		map.put(Color.LIME, 1.2f);
		map.put(Color.YELLOW, 1.2f);
		map.put(Color.GOLD, 0.7f);
		return map;
	}

	private Color applyBoost(Color color) {
		ObjectFloatMap<Color> source = ColorResolver.boosts;
		if (!source.containsKey(color)) return color;
		float factor = source.get(color, 1.0f);
		// A copy is scaled so the shared Color constant itself is never changed.
		return new Color(color).mul(factor, factor, factor, 1f);
	}

	public Color colorFor(String key) {
		if (cache.containsKey(key)) return cache.get(key);
		String[] parts = key.split("-");
		// For example, "hat-lime" yields "LIME", which resolves to Color.LIME and is brightened by
		// 1.2.
		String name = parts[parts.length - 1].toUpperCase(Locale.ROOT);
		Color raw = Colors.get(name);
		if (raw == null) raw = Color.LIGHT_GRAY;
		Color boosted = applyBoost(raw);
		cache.put(key, boosted);
		return boosted;
	}
}
