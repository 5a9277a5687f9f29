/*
 * Keeps a button-to-action map in step with button links. Adding or removing an action for one
 * button does the same for every button that ButtonGroups links to that source, using the world's
 * panel mode and compact setting. The world-based methods read those two settings and the world's
 * live map, then pass them to the map-based methods, which do the loop.
 */
package app.client;

import com.badlogic.gdx.utils.ObjectMap;

import app.world.GameWorld;
import app.world.PanelMode;
import game.hero.ButtonIds.ButtonIdGroup.ButtonId;
import game.hero.ButtonIds.EffectKind;

public class ButtonBindings {

	/**
	 * Writes into the world's own map, so anything that holds that map sees the change at once.
	 */
	public static void addButtonActions(GameWorld world, ButtonId source, EffectKind.ButtonAction action) {
		boolean compact = world.getSettings().getCompact();
		PanelMode panelMode = world.getPanelMode();
		var lives = world.getButtonActions();
		putLinkedButtons(lives, panelMode, compact, source, action);
	}

	public static void putLinkedButtons(ObjectMap<ButtonId, EffectKind.ButtonAction> buttons, PanelMode panelMode, boolean compact, ButtonId source, EffectKind.ButtonAction action) {
		// put replaces any earlier entry, so a parent shared by several sources, such as
		// CONTAINERS_BUTTON_ID, keeps the action from the last call.
		for (ButtonId id : ButtonGroups.collectLinkedButtons(panelMode, compact, source)) {
			buttons.put(id, action);
		}
	}

	public static void removeButtonActions(GameWorld world, ButtonId source) {
		boolean compact = world.getSettings().getCompact();
		PanelMode panelMode = world.getPanelMode();
		var lives = world.getButtonActions();
		removeLinkedButtons(lives, panelMode, compact, source);
	}

	public static void removeLinkedButtons(ObjectMap<ButtonId, EffectKind.ButtonAction> buttons, PanelMode panelMode, boolean compact, ButtonId source) {
		for (ButtonId id : ButtonGroups.collectLinkedButtons(panelMode, compact, source)) {
			// A shared parent's entry is dropped here even if another source also put an action on
			// it.
			buttons.remove(id);
		}
	}
}
