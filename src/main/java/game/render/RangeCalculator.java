/*
 * Builds the list of cells around the player's position that fall inside the camera's tile span
 * plus a margin, skipping cells that TileGeometry reports as far away. computeCells rebuilds only
 * when hasChanged sees a new margin, position object, view width or view height; otherwise it
 * returns the previous list.
 */
package game.render;

import com.badlogic.gdx.utils.Array;

import app.client.TileCache;
import app.client.TileGeometry;
import app.world.GameWorld;
import app.proto.Body.Cell2;

/** Calculates world range for visibility checks. */

public class RangeCalculator {

	private Cell2 origin;
	private int lastCount;
	private int lastSize;
	private int lastOffset;

	private final GameWorld state;
	private final CameraHolder view;
	private final TileCache cellFactory;
	private final boolean includeMargin;
	private final int padding;
	private final Array<Cell2> result;


	public RangeCalculator(GameWorld state,
						   CameraHolder view,
						   TileCache cellFactory) {
		// The defaults add RenderMargin's extra tiles and no fixed padding.
		this(state, view, cellFactory, true, 0);
	}

	private boolean hasChanged() {
		int count = RenderMargin.extraTiles(state,
			view.getScale());
		Cell2 current = state.getPosition();
		int size = view.getTilesWide();
		int offset = view.getTilesHigh();
		// The position is compared by reference, so an equal but new Cell2 still triggers a
		// rebuild; origin starts null, so any non-null first position counts as new.
		if (lastCount == count &&
				origin == current &&
				lastSize == size &&
				lastOffset == offset) {
			return false;
		}
		lastCount = count;
		origin = current;
		lastSize = size;
		lastOffset = offset;
		return true;
	}

	public Array<Cell2> computeCells() {
		if (!hasChanged()) {
			// The same Array instance is returned every time and is cleared on a rebuild, so a
			// kept reference changes with later calls.
			return result;
		}
		result.clear();
		int margin = padding;
		if (includeMargin) {
			margin += lastCount;
		}
		// For example, origin x 100, offset 10 and margin 2 give startX 88; with 20 tiles wide,
		// the loop covers 88 through 111, which is 24 columns.
		int startX = origin.getX() - view.getOffsetX() - margin;
		int startY = origin.getY() - view.getOffsetY() - margin;
		for (int x = startX; x < startX + view.getTilesWide() + (margin * 2); x++) {
			for (int y = startY; y < startY + view.getTilesHigh() + (margin * 2); y++) {
				// Cells come from the TileCache at the origin's z, so all results share one floor.
				Cell2 cell = cellFactory.getOrCreatePosition(x, y, origin.getZ());

				if (!TileGeometry.isFarAway(state.getPosition(), cell)) {
					result.add(cell);
				}
			}
		}

		return result;
	}
	public RangeCalculator(GameWorld state,
						   CameraHolder view,
						   TileCache cellFactory,
						   boolean includeMargin,
						   int padding) {
		this.state = state;
		this.view = view;
		this.cellFactory = cellFactory;
		this.includeMargin = includeMargin;
		this.padding = padding;
		this.result = new Array<>();
	}
}
