/*
 * Keeps two parallel lists, a texture region and its draw scale at the same index; addRegion uses
 * scale 1, and clear empties both together.
 */
package game.render;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

/**
 * Texture regions, each paired with a scale value.
 */

public class TextureList {

	private final Array<TextureRegion> regions = new Array<>();
	private final FloatArray scales = new FloatArray();

	public void addRegion(TextureRegion region) {
		addScaled(region, 1f);
	}

	public void addScaled(TextureRegion region, float scale) {
		regions.add(region);
		scales.add(scale);
	}

	public void clear() {
		regions.clear();
		scales.clear();
	}

	/**
	 * Returns the live array; changing its length apart from the regions array breaks the index
	 * pairing.
	 */
	public FloatArray getScales() {
		return scales;
	}

	public Array<TextureRegion> getRegions() {
		return regions;
	}

	public int size() {
		return this.regions.size;
	}
}
