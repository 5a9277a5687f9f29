package app.core;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Array;

/**
 * Value that alternates between 150 and 250 on each toggle,
 * invalidating the registered layouts so they pick up the new size.
 */
public class PulseValue extends Value {
	private final Array<Layout> layouts = new Array<>();
	private int pulseSize = 150;

	/**
	 * Copies the elements, so later changes to the passed array do not affect which layouts get
	 * invalidated.
	 */
	public void setLayouts(Array<Layout> newLayouts) {
		layouts.clear();
		layouts.addAll(newLayouts);
	}

	public void togglePulse() {
		pulseSize = pulseSize == 150 ? 250 : 150;
		// invalidateHierarchy makes the parents lay out again and read the new value.
		for (Layout layout : layouts) layout.invalidateHierarchy();
	}

	@Override
	public float get(Actor actor) {
		return pulseSize;
	}
}
