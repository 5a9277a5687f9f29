/*
 * Maps a button to the buttons that must carry its action: the button itself plus the shop,
 * containers or inventory button that leads to it. Fixed sets built once in the static block
 * decide membership, and collectLinkedButtons picks compact or full rules. In full mode, side
 * buttons link to CONTAINERS_BUTTON_ID, and menu and side buttons link to INVENTORY_BUTTON_ID only
 * when the panel mode is NONE. Compact mode never adds the inventory parent and widens the
 * containers set to also hold the status, quest, spell and storyline buttons.
 */
package app.client;

import static game.hero.ButtonIds.ButtonIdGroup.ButtonId.*;

import com.badlogic.gdx.utils.Array;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.world.PanelMode;
import game.hero.ButtonIds.ButtonIdGroup.ButtonId;

public class ButtonGroups {

	/**
	 * These four sets are package-visible; the private sets below are separate copies made at
	 * class load.
	 */
	static final Set<ButtonId> menuButtons;
	static final Set<ButtonId> sideButtons;
	static final Set<ButtonId> sideAndContainerButtons;
	static final Set<ButtonId> shopButtons;
	private static final Set<ButtonId> inventoryButtons;
	private static final Set<ButtonId> sideContainerButtons;
	private static final Set<ButtonId> sideContainerButtonsCompact;
	private static final Set<ButtonId> shopContainerButtons;

	static {
		menuButtons = new HashSet<>(Arrays.asList(
			MISC_BUTTON_ID, STATUS_BUTTON_ID,
			QUEST_BUTTON_ID, SPELL_BUTTON_ID,
			STORYLINE_BUTTON_ID, CONTAINERS_BUTTON_ID
		));
		sideButtons = new HashSet<>(Arrays.asList(
			CLOTHING_BUTTON_ID, MOUNT_BUTTON_ID,
			PET_BUTTON_ID, FRIENDS_BUTTON_ID,
			EVENTS_BUTTON_ID, DAILY_REWARD_BUTTON_ID,
			GUILDS_BUTTON_ID, PLAYERS_ONLINE_BUTTON_ID,
			PLAYER_BOOSTS_BUTTON_ID, IGNORED_CHAT_BUTTON_ID,
			ACHIEVEMENTS_BUTTON_ID, CARDS_BUTTON_ID,
			SCREENSHOTS_BUTTON_ID, REPORTS_BUTTON_ID,
			BESTIARY_BUTTON_ID, BOSSTIARY_BUTTON_ID,
			PREY_BUTTON_ID, TASK_BUTTON_ID
		));
		sideAndContainerButtons = new HashSet<>(Arrays.asList(
			CLOTHING_BUTTON_ID, MOUNT_BUTTON_ID,
			PET_BUTTON_ID, FRIENDS_BUTTON_ID,
			EVENTS_BUTTON_ID, DAILY_REWARD_BUTTON_ID,
			GUILDS_BUTTON_ID, PLAYERS_ONLINE_BUTTON_ID,
			PLAYER_BOOSTS_BUTTON_ID, IGNORED_CHAT_BUTTON_ID,
			ACHIEVEMENTS_BUTTON_ID, CARDS_BUTTON_ID,
			SCREENSHOTS_BUTTON_ID, REPORTS_BUTTON_ID,
			BESTIARY_BUTTON_ID, BOSSTIARY_BUTTON_ID,
			PREY_BUTTON_ID, STATUS_BUTTON_ID,
			QUEST_BUTTON_ID, SPELL_BUTTON_ID,
			STORYLINE_BUTTON_ID, TASK_BUTTON_ID
		));
		shopButtons = new HashSet<>(Arrays.asList(
			PLAYER_COSMETICS_BUTTON_ID, PET_COSMETICS_BUTTON_ID,
			MOUNT_SHOP_BUTTON_ID, OUTFIT_SHOP_BUTTON_ID,
			PET_SHOP_BUTTON_ID, ITEM_SHOP_BUTTON_ID,
			SERVER_BOOSTS_BUTTON_ID, CLOTHING_SHOP_BUTTON_ID,
			HOUSES_BUTTON_ID, MAP_EVENTS_SHOP_BUTTON_ID
		));
		// The union means a side button in full mode with PanelMode.NONE gets both the containers
		// and the inventory parent.
		inventoryButtons = unionOfMenuAndSide();
		// Copies are taken here, so later edits to the package-visible sets do not change what the
		// lookups below match.
		sideContainerButtons = new HashSet<>(sideButtons);
		sideContainerButtonsCompact = new HashSet<>(sideAndContainerButtons);
		shopContainerButtons = new HashSet<>(shopButtons);
	}

	// Returns the source button together with the parent buttons that lead to it
	static Array<ButtonId> collectLinkedButtons(PanelMode panelMode, boolean compact, ButtonId source) {
		if (compact) {
			return collectLinkedButtonsCompact(source);
		}
		return collectLinkedButtonsFull(panelMode, source);
	}

	private static Array<ButtonId> collectLinkedButtonsFull(PanelMode panelMode, ButtonId source) {
		// Order is always source, then shop, containers and inventory. For example, PET_BUTTON_ID
		// with PanelMode.NONE gives [PET_BUTTON_ID, CONTAINERS_BUTTON_ID, INVENTORY_BUTTON_ID];
		// with any other mode it gives only the first two.
		Array<ButtonId> buttons = new Array<>();
		buttons.add(source);
		if (shopContainerButtons.contains(source)) {
			buttons.add(SHOP_BUTTON_ID);
		}
		if (sideContainerButtons.contains(source)) {
			buttons.add(CONTAINERS_BUTTON_ID);
		}
		// A menu-only button such as QUEST_BUTTON_ID gains a parent only here, so in other panel
		// modes it links to nothing but itself.
		if (panelMode == PanelMode.NONE && inventoryButtons.contains(source)) {
			buttons.add(INVENTORY_BUTTON_ID);
		}
		return buttons;
	}

	/**
	 * For example, QUEST_BUTTON_ID gives [QUEST_BUTTON_ID, CONTAINERS_BUTTON_ID], while
	 * MISC_BUTTON_ID gives just itself.
	 */
	private static Array<ButtonId> collectLinkedButtonsCompact(ButtonId source) {
		Array<ButtonId> buttons = new Array<>();
		buttons.add(source);
		if (shopContainerButtons.contains(source)) {
			buttons.add(SHOP_BUTTON_ID);
		}
		if (sideContainerButtonsCompact.contains(source)) {
			buttons.add(CONTAINERS_BUTTON_ID);
		}
		return buttons;
	}

	private static Set<ButtonId> unionOfMenuAndSide() {
		HashSet<ButtonId> result = new HashSet<>();
		result.addAll(menuButtons);
		result.addAll(sideButtons);
		return result;
	}
}
