/*
 * Lets the player pick an upgradable item in one backpack list and a herb or plant in a second
 * list, prices the combination in gold and sends the upgrade request to the server. Both lists are
 * backpack panels built in createBody. Their selection listeners and onStageChanged both lead to
 * updateUpgradeState, which recomputes the price and enables or disables the upgrade button.
 * performUpgrade refuses to send while an earlier herb upgrade is still pending, and it records
 * the new request as pending before sending it. createBody must run before the other methods,
 * because they read the panels, label and button it assigns.
 */
package app.screen;

import app.client.GameSettings;
import app.data.Inventory;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.Separator;
import app.data.ItemDefs.ItemFlags;
import app.data.ItemDefs.ItemRecord;
import app.inventory.BackpackListener;
import app.inventory.BackpackUpdater;
import app.inventory.ItemPanel;
import app.inventory.ItemPanelGroup;
import app.inventory.ItemPanels;
import app.inventory.ItemSlot;
import app.client.DurationCalculator;
import app.client.ToggleCounter;
import app.model.Notification;
import app.model.Notification.NotificationType;
import app.context.GameContext;
import app.proto.ClientMessage.ActionMessage;
import app.proto.ItemProto.ItemStack;
import app.proto.OutfitRequest.HerbUpgrade;
import app.proto.OutfitRequest.TaskUpdate;
import app.ui.CoinDisplayFactory;
import app.util.LocalizedStrings;
import app.widgets.CountLabel;
import app.widgets.ScrollPanel;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class HerbalistShopPanel extends BaseNpcPanel {
	private final GameContext gameData = context;
	private final GameSettings itemActions = preferences;
	/**
	 * One updater serves both panels: it refreshes a panel from the backpack counter and returns
	 * whether anything in that panel changed.
	 */
	private final BackpackUpdater updater = new BackpackUpdater(assets, gameData, game, itemActions);

	private ItemPanel upgradablePanel;

	private ItemPanel herbPanel;

	private CountLabel goldLabel;

	private ActionButton upgradeButton;

	/**
	 * Gold seen on the previous onStageChanged call. It starts at 0, so the first call with a
	 * nonzero balance always counts as a gold change.
	 */
	private long lastGold;

	public HerbalistShopPanel(final GameContext context) {
		super(context);
	}

	/**
	 * Drops are ignored. Any selection change in either list reprices the upgrade, so both panels
	 * get their own instance of this listener.
	 */
	private BackpackListener createPanelListener() {
		return new BackpackListener() {
			@Override
			public void onDrop(ItemSlot oldItemSlot, ItemSlot newSlot, ItemPanel itemPanel) {
			}

			@Override
			public void onSelectionChanged() {
				updateUpgradeState();
			}
		};
	}

	/**
	 * A null slot means nothing is selected in the herb list. An item qualifies if its definition
	 * carries either the herb flag or the plant flag.
	 */
	private boolean isValidHerb(final ItemSlot slot) {
		if (slot == null) {
			return false;
		}

		final Inventory catalog = gameData.getData().definitions().getItems();
		final ItemFlags itemFlags = catalog.get(slot.getItem().getItemId()).getFlags();
		return itemFlags.getHerb()
				|| itemFlags.getPlant();
	}

	private boolean isUpgradable(final ItemSlot upgradableItem) {
		final Inventory catalog = gameData.getData().definitions().getItems();
		// The null test comes first so that the && short-circuit skips the catalog lookup when no
		// item is selected.
		return upgradableItem != null && catalog.get(upgradableItem.getItem().getItemId()).getUpgradable();
	}

	/**
	 * Blanks the price as well as disabling the button, so a stale cost from an earlier selection
	 * is never shown.
	 */
	private void disableUpgrade() {
		goldLabel.clearCount();
		upgradeButton.setDisabled(true);
	}

	/**
	 * Both selections must pass their checks. Otherwise the price is cleared and the button
	 * disabled.
	 */
	private void updateUpgradeState() {
		final ItemSlot upgradableSlot = upgradablePanel.getSelectedSlot();
		final ItemSlot herbSlot = herbPanel.getSelectedSlot();
		if (isUpgradable(upgradableSlot) && isValidHerb(herbSlot)) {
			final Inventory catalog = gameData.getData().definitions().getItems();
			final ItemRecord record = catalog.get(herbSlot.getItem().getItemId());
			final long duration = DurationCalculator.calculateDuration(upgradableSlot.getItem(), record);
			// The price scales with the whole selected stack. For example, a stack of 3 and a
			// per-item duration of 50 from DurationCalculator gives a total of 150.
			final long totalDuration = upgradableSlot.getItem().getCount() * duration;
			goldLabel.setCount(totalDuration);
			// The button stays enabled when the total equals the player's gold exactly. It is
			// disabled only when the total is strictly greater.
			upgradeButton.setDisabled(totalDuration > game.getGold());
		} else {
			disableUpgrade();
		}
	}

	private void performUpgrade() {
		final LocalizedStrings strings = new LocalizedStrings(assets, "Status");
		// Only one herb upgrade may be in flight. A second click before the server clears the
		// pending request gets an error notification instead.
		if (game.getPendingHerbUpgrade() != null) {
			game.showNotification(new Notification(strings.get("notPossible"), NotificationType.ERROR));
			return;
		}

		final ItemStack itemToUpgrade = upgradablePanel.getSelectedSlot().getItem();
		final ItemStack herb = herbPanel.getSelectedSlot().getItem();
		final HerbUpgrade data = HerbUpgrade.newBuilder()
				.setNpcId(game.getActiveMount().getId())
				.setItem(itemToUpgrade)
				.setHerb(herb.toBuilder().setCount(1))
				.build();
		// Marked pending before sending, so a rapid second click is rejected by the check above.
		game.setPendingHerbUpgrade(data);
		final ActionMessage actionMessage = ActionMessage.newBuilder()
				.setTaskUpdate(TaskUpdate.newBuilder().setHerbUpgrade(data))
				.build();
		connection.send(actionMessage);
	}

	@Override
	Actor createBody() {
		final Skin skin = assets.getSkin();
		final LocalizedStrings strings = new LocalizedStrings(assets, "HerbalistNpc");

		// Two independent groups over the same backpack, each with its own listener, let the
		// player select one item in each list.
		final ItemPanelGroup onePanelGroup = ItemPanels.createBackpackGroup(game, connection, gameData, assets, itemActions, createPanelListener());
		upgradablePanel = onePanelGroup.getPanel();
		upgradablePanel.setName("upgradableItemsPanel");
		final ItemPanelGroup otherPanelGroup = ItemPanels.createBackpackGroup(game, connection, gameData, assets, itemActions, createPanelListener());
		herbPanel = otherPanelGroup.getPanel();
		herbPanel.setName("herbItemsPanel");

		final ScrollPanel smithScroll = ItemPanels.createScrollPanel(onePanelGroup, skin);
		final ScrollPanel searchScroll = ItemPanels.createScrollPanel(otherPanelGroup, skin);

		goldLabel = new CountLabel(skin);
		goldLabel.setName("goldLabel");
		final Actor goldInfo = CoinDisplayFactory.withCoinIcon(goldLabel, assets, CoinDisplayFactory.CoinType.GOLD);
		upgradeButton = ButtonFactory.makeBigButton(strings.get("upgrade"), skin);
		upgradeButton.setName("upgradeButton");

		final Table smithTable = new Table();
		smithTable.add(new Label(strings.get("upgradables"), skin, "small")).row();
		smithTable.add(smithScroll).prefHeight(260f).row();
		final Table searchTable = new Table();
		searchTable.add(new Label(strings.get("herbs"), skin, "small")).row();
		searchTable.add(searchScroll).prefHeight(260f).row();

		final Table content = new Table();
		content.add(smithTable);
		content.add(new Separator(skin)).expandY().fillY().pad(10f);
		content.add(searchTable);

		final Table table = new Table();
		table.add(content).colspan(2).row();
		table.add(new Separator(skin)).expandX().fillX().pad(10f).colspan(2).row();
		table.add(goldInfo).left();
		table.add(upgradeButton).right();

		// Add listeners
		upgradeButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				performUpgrade();
			}
		});

		return table;
	}

	@Override
	void onStageChanged() {
		final long newGold = game.getGold();
		final boolean updateGold = newGold != lastGold;

		final ToggleCounter counter = game.getBackpack();
		// Both panels are refreshed on every call, before the combined check, so neither list lags
		// behind the backpack.
		final boolean updateUpgrade = updater.update(counter, upgradablePanel, updater::getBackpackTextures, false);
		final boolean updateHerb = updater.update(counter, herbPanel, updater::getBackpackTextures, false);

		lastGold = newGold;

		// Non-short-circuit ORs of values that are already computed: a change in gold or in either
		// panel triggers a recompute.
		if (updateGold | updateUpgrade | updateHerb) {
			updateUpgradeState();
		}
	}

	@Override
	protected String getKey() {
		return "herbalist_shop";
	}

	@Override
	protected String getTitle() {
		return new LocalizedStrings(assets, "HerbalistNpc").get("title");
	}
}
