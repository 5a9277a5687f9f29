/*
 * Runs an NPC panel listing pets the player can still buy, with the selected pet's gold, coin and
 * item costs and a buy button that sends a purchase request. petItems and the list rows share
 * indices, so refreshPetList rebuilds both together before onSelectionChanged reads the selection.
 * onStageChanged rebuilds only when petCounter.updateAll returns true. purchasePet first checks
 * coins through petListSync and refuses while a purchase is pending. It then records the new
 * purchase as pending before sending it. createBody assigns every widget the other methods touch,
 * so it must run before them.
 */
package app.screen;

import app.ui.GestureHints;

import app.widgets.CountLabel;
import app.widgets.ScrollPanel;
import app.widgets.SelectableList;

import app.data.PetCatalog;
import app.data.PetCatalog.PetDefinition.Price.Requirement;

import app.proto.ItemProto;
import app.proto.OutfitRequest;

import app.client.AnimationFrames;
import app.client.InventoryOps;
import app.client.ItemText;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;

import app.panel.BasePanel;
import app.context.GameContext;
import app.client.GameSettings;
import app.net.ActionQueue;
import core.EventBus;

import app.core.ItemStackFactory;
import app.core.ItemWidgetOptions;

import ui.details.DetailsListeners;

import app.battle.BuyCoinsAction;

import app.property.watch.PropertyWatchers;

import app.proto.Upgrades;

import app.model.Notification;

import app.util.Language;
import app.util.LocalizedStrings;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

import app.proto.ClientMessage.ActionMessage;

public class PetShopTab extends BaseNpcPanel {
	private SelectableList<String> petList;
	private CountLabel goldLabel;
	private CountLabel shopCoinsLabel;
	private Label noneLabel;
	private Table itemsTable;
	private ActionButton buyButton;
	private PetShopScreen petShopPanel;

	/**
	 * Used for canAffordCoins when buying and for hideDialog when the panel hides; it receives a
	 * stage supplier.
	 */
	private final BuyCoinsAction petListSync;
	private final Array<PetCatalog.PetDefinition> petItems;
	/**
	 * Watches backpack, gold and pet count; onStageChanged rebuilds the list only when updateAll
	 * reports true.
	 */
	private final PropertyWatchers petCounter;
	private final GameSettings locale = preferences;
	private final GameContext context2 = context;
	private final GameContext windowContext = context;
	private final ActionQueue session = connection;
	private final EventBus windowManager = windows;

	public PetShopTab(GameContext context) {
		super(context);
		petListSync = new BuyCoinsAction(assets, () -> getStage(), game, context.getAdManager());
		petItems = new Array<>();
		petCounter = new PropertyWatchers(
				game,
				PropertyWatchers.PropertyKind.BACKPACK,
				PropertyWatchers.PropertyKind.GOLD,
				PropertyWatchers.PropertyKind.PET_COUNT
		);
	}

	private void purchasePet(PetCatalog.PetDefinition pet) {
		// Coins are checked here rather than in canAfford; if they fall short, the method simply
		// returns.
		if (!petListSync.canAffordCoins(pet.getPrice().getCoins())) {
			return;
		}
		if (game.getPendingPurchase() != null) {
			LocalizedStrings strings = new LocalizedStrings(assets, "Status");
			game.showNotification(new Notification(
					strings.get("notPossible"),
					Notification.NotificationType.ERROR
			));
			return;
		}
		OutfitRequest.PetPurchase purchase = OutfitRequest.PetPurchase.newBuilder()
				.setPlayerId(game.getPlayer().getId())
				.setPetId(pet.getId())
				.build();
		// The pending purchase is stored before sending, so a second click before it clears
		// reaches the notPossible branch.
		game.setPendingPurchase(purchase);
		session.send(
				ActionMessage.newBuilder()
						.setTaskUpdate(OutfitRequest.TaskUpdate.newBuilder()
								.setPetPurchase(purchase))
						.build()
		);
	}

	private void onBuyClicked() {
		// Relies on the buy button staying disabled when nothing is selected, since index -1 would
		// fail in petItems.get.
		purchasePet(petItems.get(petList.getSelectedIndex()));
	}

	private boolean canAfford(PetCatalog.PetDefinition pet) {
		// Requires enough gold and every item requirement. Example: a requirement of 3 with 2
		// owned returns false.
		if (game.getGold() < pet.getPrice().getGold()) {
			return false;
		}
		for (Requirement requirement : pet.getPrice().getRequirementsList()) {
			if (countOwned(requirement.getItemId()) < requirement.getAmount()) {
				return false;
			}
		}
		return true;
	}

	private int comparePets(PetCatalog.PetDefinition a, PetCatalog.PetDefinition b) {
		Language language = locale.getLanguage();
		// Sorts by localized name in the current language using String.compareTo, so the order is
		// case-sensitive.
		return ItemText.localize(language, a.getName()).compareTo(ItemText.localize(language, b.getName()));
	}

	private int countOwned(int petId) {
		// Called with requirement item ids; counts matching items across all backpack values.
		return InventoryOps.countItemsOfType(petId, game.getBackpack().values());
	}

	private Stack createRequirementRow(Requirement requirement) {
		ItemProto.ItemStack stack = ItemProto.ItemStack.newBuilder()
				.setItemId(requirement.getItemId())
				.setCount(requirement.getAmount())
				.build();
		ItemWidgetOptions options = new ItemWidgetOptions()
				.setShowCount(true)
				.setShowCount(true);
		return ItemStackFactory.createItemStack(stack, locale, assets, context2, options);
	}

	private WidgetGroup createPetIcon(int petId) {
		// Preview frames are looked up by the pet id as a string, and the icon is capped at 34
		// pixels.
		Image image = AnimationFrames.createPreviewImage(
				new Array<>(context2.getData().sprites().getPets().lookup(String.valueOf(petId)))
		);
		Table table = new Table();
		table.add(image).maxSize(34F);
		return table;
	}

	private PetCatalog.PetDefinition getSelectedPet() {
		int selectedIndex = petList.getSelectedIndex();
		if (selectedIndex == -1) {
			return null;
		}
		return petItems.get(selectedIndex);
	}

	private Stage getStage() {
		return stage;
	}

	private boolean isPetAllowed(PetCatalog.PetDefinition pet) {
		Upgrades.Unlocks unlocks = game.getActiveMount().getDefinition().getUnlocks();
		// An empty unlock list on the active mount allows every pet; otherwise the pet id must be
		// listed.
		return unlocks.getIdsCount() == 0 || unlocks.getIdsList().contains(pet.getId());
	}

	private void openPetShop() {
		PetShopScreen shop = petShopPanel = new PetShopScreen(windowContext);
		windowManager.openWindow(shop);
	}

	private void loadPets(Array<PetCatalog.PetDefinition> array) {
		array.clear();
		// Keeps pets that are enabled, not already owned and allowed by the active mount, then
		// sorts them by localized name.
		for (PetCatalog.PetDefinition pet : context2.getData().definitions().getPets().getAll()) {
			if (pet.getEnabled()
					&& !game.getPets().containsKey(pet.getId())
					&& isPetAllowed(pet)) {
				array.add(pet);
			}
		}
		array.sort((left, right) -> comparePets(left, right));
	}

	private void showRequirements(PetCatalog.PetDefinition pet) {
		itemsTable.clearChildren();
		for (Requirement requirement : pet.getPrice().getRequirementsList()) {
			itemsTable.add(createRequirementRow(requirement));
		}
		// A pet with no requirements shows the none label at the same 34-pixel height as an item
		// row.
		if (itemsTable.getChildren().isEmpty()) {
			itemsTable.add(noneLabel).prefHeight(34F);
		}
	}

	private void clearRequirements() {
		// Used when nothing is selected: blanks both counts, shows none and disables buy.
		goldLabel.clearCount();
		shopCoinsLabel.clearCount();
		itemsTable.clearChildren();
		itemsTable.add(noneLabel).prefHeight(34F);
		buyButton.setDisabled(true);
	}

	private void refreshPetList() {
		loadPets(petItems);
		Array<String> names = new Array<>();
		Array<WidgetGroup> icons = new Array<>();
		// Names and icons are added in petItems order, so a list index maps straight to petItems.
		for (PetCatalog.PetDefinition pet : petItems) {
			names.add(ItemText.localize(locale.getLanguage(), pet.getName()));
			icons.add(createPetIcon(pet.getId()));
		}
		petList.setItems(names);
		petList.setIcons(icons);
	}

	private void onSelectionChanged() {
		int selectedIndex = petList.getSelectedIndex();
		if (selectedIndex == -1) {
			clearRequirements();
			return;
		}
		PetCatalog.PetDefinition pet = petItems.get(selectedIndex);
		goldLabel.setCount(pet.getPrice().getGold());
		shopCoinsLabel.setCount(pet.getPrice().getCoins());
		showRequirements(pet);
		// Buy is enabled only when canAfford passes; coins are checked later, when clicked.
		buyButton.setDisabled(!canAfford(pet));
	}

	@Override
	Actor createBody() {
		LocalizedStrings strings = new LocalizedStrings(assets, "PetNpc");
		Skin skin = assets.getSkin();
		petList = new SelectableList<>(skin);
		petList.setName("petList");
		petList.setRowHeight(32);
		Actor goldIcon = new Image(skin.getRegion("icon_gold"));
		goldLabel = new CountLabel(skin, "small");
		goldLabel.setName("goldLabel");
		Actor coinsIcon = new Image(skin.getRegion("icon_kakele_coins"));
		shopCoinsLabel = new CountLabel(skin, "small");
		shopCoinsLabel.setName("shopCoinsLabel");
		noneLabel = new Label(strings.get("none"), skin, "small");
		noneLabel.setName("noneLabel");
		Label items = new Label(strings.get("items"), skin, "small");
		itemsTable = new Table();
		itemsTable.setName("itemsTable");
		itemsTable.right();
		ScrollPanel petScroll = new ScrollPanel(petList, skin, "semiTransparent");
		buyButton = ButtonFactory.makeBigButton(strings.get("buy"), skin);
		buyButton.setName("buyButton");
		Actor petShopButton = ButtonFactory.makeBigSecondaryButton(strings.get("petShop"), skin);
		petShopButton.setName("petShopButton");
		Table table1 = new Table();
		// The scroll list spans both columns; the rows below pair an icon or caption with a
		// right-aligned value.
		table1.add(petScroll).prefWidth(302F).height(140F).colspan(2).row();
		table1.add(goldIcon).left().minWidth(goldIcon.getWidth());
		table1.add(goldLabel).expandX().right().row();
		table1.add(coinsIcon).left().minWidth(coinsIcon.getWidth());
		table1.add(shopCoinsLabel).expandX().right().row();
		table1.add(items).left();
		table1.add(itemsTable).growX().row();
		table1.add(buyButton).colspan(2).padTop(4F).row();
		table1.add(petShopButton).colspan(2).padTop(4F).row();
		petList.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				onSelectionChanged();
			}
		});
		buyButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				onBuyClicked();
			}
		});
		petShopButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				openPetShop();
			}
		});
		// The details listeners get a supplier, so they read the selection at the moment of the
		// gesture.
		DetailsListeners.addPetListeners(
				petList,
				game,
				assets,
				context2.getData(),
				locale,
				() -> getSelectedPet()
		);
		return table1;
	}

	@Override
	void onStageChanged() {
		// The pet shop screen, once opened, is updated on every call, even when nothing watched
		// has changed.
		BasePanel shop = petShopPanel;
		if (shop != null) {
			shop.update();
		}
		if (!petCounter.updateAll()) {
			return;
		}
		refreshPetList();
		// Selection state is re-applied after the rebuild, because the rows under the selected
		// index may have changed.
		onSelectionChanged();
	}

	@Override
	protected void initData() {
		GestureHints.showHoldHint(petList, assets, locale);
	}

	@Override
	protected void onHide() {
		super.onHide();
		// Also closes any BuyCoinsAction dialog, so it does not stay up after the panel hides.
		petListSync.hideDialog();
	}

	@Override
	protected String getKey() {
		return "pet_shop";
	}

	@Override
	protected String getTitle() {
		return new LocalizedStrings(assets, "PetNpc").get("title");
	}
}
