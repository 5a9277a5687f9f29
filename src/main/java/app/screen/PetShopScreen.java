/*
 * Lists the pets the player can still buy, sorted by discounted coin price and then by localized
 * name, and buys the selected one after a confirmation dialog. onUpdate rebuilds the list only
 * when the watched pet count or sales change, then refreshes the price row and buy button through
 * updateDetails. Selection changes also go through updateDetails, which reads the pets array by
 * the list's selected index, so list items, icons and pets must stay in the same order. A purchase
 * stores its request through setWeather before sending it, and while a stored request is present
 * further purchases are refused.
 */
package app.screen;

import app.ui.GestureHints;
import app.ui.SaleBadges;

import app.property.watch.PropertyWatchers;

import app.util.Language;
import app.util.LocalizedStrings;

import app.widgets.CountLabel;
import app.widgets.ScrollPanel;
import app.widgets.SelectableList;

import app.data.PetCatalog.PetDefinition;

import app.model.Notification;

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

import app.proto.CaptchaProto;
import app.proto.ClientMessage;

import app.client.AnimationFrames;
import app.proto.ActionCosts.AttributeSet.AttributeField;
import app.client.BoostInventory;
import app.client.ItemText;
import app.client.PriceCalculator;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ConfirmDialogs;
import app.ui3.IconHintFactory;
import app.ui3.RegionImage;

import app.panel.BasePanel;
import app.context.GameContext;

import app.battle.BuyCoinsAction;

import ui.details.DetailsListeners;

public class PetShopScreen extends BasePanel {
	/**
	 * Aliases of the inherited assets, preferences and game data, read once when the panel is
	 * constructed.
	 */
	private final app.assets.Assets resources = assets;
	private final app.client.GameSettings GameLocale = preferences;
	private final app.data.GameData Context2 = context.getData();

	/* widgets */
	private SelectableList<String> petList;
	private CountLabel shopCoinsLabel;
	private Table saleCoinsTable;
	private ActionButton buyButton;
	private AppDialog confirmDialog;

	/* helper */
	private Array<PetDefinition> pets;
	/**
	 * Watches the PET_COUNT and SALES properties of game, the two inputs that decide which pets
	 * are offered and at what price.
	 */
	private final PropertyWatchers salesStats =
			new PropertyWatchers(game, PropertyWatchers.PropertyKind.PET_COUNT,
					PropertyWatchers.PropertyKind.SALES);
	private final BuyCoinsAction purchaseHelper;

	public PetShopScreen(GameContext gameContext) {
		super(gameContext);
		// getStage is passed as a method reference, so the helper reads the stage field when it
		// uses it rather than at construction.
		purchaseHelper =
				new BuyCoinsAction(resources, this::getStage, game, gameContext.getAdManager());
	}

	@Override
	protected void onShown() {
		GestureHints.showHoldHint(petList, resources, GameLocale);
	}

	@Override
	protected void onHide() {
		// The confirm dialog is only created on the first buy click, so it can still be null here.
		if (confirmDialog != null)
			confirmDialog.hide();
		purchaseHelper.hideDialog();
	}

	@Override
	protected Actor createContent() {
		final LocalizedStrings text = new LocalizedStrings(resources,
				"PetShop");

		final Skin skin = resources.getSkin();

		petList = new SelectableList<>(
				skin);
		petList.setName("petList");

		// 34 matches the maxSize given to the pet icons in createPetIcon, so each icon fits its
		// row.
		petList.setRowHeight(34);

		final Actor coinImage = new Image(
				skin.getRegion("icon_kakele_coins"));

		shopCoinsLabel = new CountLabel(skin, "small");
		shopCoinsLabel.setName("shopCoinsLabel");
		saleCoinsTable = new Table();
		saleCoinsTable.setName("saleCoinsTable");

		final Actor shopTable = SaleBadges.combineLabelAndTable(shopCoinsLabel, saleCoinsTable);

		final Actor petScrollPane = new ScrollPanel(petList,
				skin, "semiTransparent");

		buyButton = ButtonFactory.makeBigButton(text.get("buy"), skin);
		buyButton.setName("buyButton");
		// Stays disabled until updateDetails finds a selected pet.
		buyButton.setDisabled(true);

		final Label npcHintLabel = new Label(text.get("npcHint"),
				skin, "small");

		final Table content = new Table();

		// 302 = 59 + 220 + 23; the hint at the bottom gets the same width so both line up with the
		// list.
		content.add(petScrollPane).prefWidth(59 + 220 + 23)
				.height(300).colspan(2)
				.row();
		content.add(coinImage).left()
				.minWidth(coinImage.getWidth());
		content.add(shopTable).expandX().right().row();
		content.add(buyButton).colspan(2).padTop(4).row();
		content.add(IconHintFactory.createIconHint(skin, npcHintLabel,
				59 + 220 + 23)).colspan(2).padTop(4);

		petList.addListener(new ChangeListener() {
			@Override
			public void changed(final ChangeListener.ChangeEvent event, final Actor actor) {
				updateDetails();
			}
		});

		buyButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				confirmBuyPet();
			}
		});

		// getSelectedPet is passed as a supplier, so the listeners read the current selection,
		// possibly null, each time they run.
		DetailsListeners.addPetListeners(petList, game,
				resources, Context2,
				GameLocale, this::getSelectedPet);

		return content;
	}

	private void buyPet(final PetDefinition pet) {
		// The discounted price at this moment is both checked against the player's coins and sent
		// as the request price.
		final int cost = getPetPrice(pet);
		if (!purchaseHelper.canAffordCoins(cost))
			return;
		// buyPet stores its own request through setWeather below, so a non-null value here means
		// an earlier purchase request is still held and this one is refused with the notPossible
		// error.
		if (game.getWeather() != null) {
			final LocalizedStrings text =
					new LocalizedStrings(resources,
							"Status");
			game.showNotification(
					new Notification(text.get("notPossible"),
							Notification.NotificationType.ERROR));
			return;
		}

		final CaptchaProto.OutfitPurchaseRequest buyPetRequest = CaptchaProto.OutfitPurchaseRequest.newBuilder()
				.setPetType(pet.getId()).setPrice(cost).build();
		// Stored before sending, so a second confirmation arriving while it is still set is
		// stopped by the check above.
		game.setWeather(buyPetRequest);

		connection.send(ClientMessage.ActionMessage.newBuilder()
				.setSettingsUpdate(CaptchaProto.SettingsUpdate.newBuilder().setPurchase(buyPetRequest)).build());
	}

	private void confirmBuyPet() {
		final LocalizedStrings text = new LocalizedStrings(resources,
				"PetShop");

		// The pet is captured now, so the dialog buys this pet even if the list changes before
		// confirmation; this relies on the buy button being enabled only while a row is selected,
		// since an index of -1 would not be valid here.
		final PetDefinition pet = pets
				.get(petList.getSelectedIndex());
		// The previous dialog is handed in and the returned one replaces the field, so onHide
		// hides the latest dialog.
		confirmDialog = ConfirmDialogs.replaceConfirmText(confirmDialog, stage,
				resources, text.get("confirm"), () ->
						onBuyConfirmed(pet));
	}

	private int comparePets(final PetDefinition a, final PetDefinition b) {
		// Orders by discounted price first: pets costing 80 and 100 coins sort 80 first, and two
		// pets both at 80 fall back to comparing their names in the current language.
		final int costDiff =
				Integer.compare(getPetPrice(a), getPetPrice(b));
		if (costDiff != 0)
			return costDiff;
		final Language language =
				GameLocale.getLanguage();
		return ItemText
				.localize(language, a.getName())
				.compareTo(ItemText.localize(language,
						b.getName()));
	}

	private Array<PetDefinition> getSellablePets() {
		final Array<PetDefinition> result = new Array<>();
		// pets without a price or already owned are not offered
		for (final PetDefinition pet : Context2.definitions().getPets().getAll())
			if (pet.getPrice().getCoins() != 0 &&
					!game.getPets().containsKey(pet.getId()))
				result.add(pet);
		// Sorting after filtering gives the single order that refreshPetList copies into names and
		// icons.
		result.sort((a, b) ->
				comparePets(a, b));
		return result;
	}

	private WidgetGroup createPetIcon(final PetDefinition pet) {
		final int key = pet.getId();
		// Sprites are looked up by the pet id converted to a string.
		final Image icon = AnimationFrames.createPreviewImage(new Array<>(Context2.sprites().getPets().lookup(String.valueOf(key))));

		final Table iconWrapper = new Table();
		iconWrapper.add(icon).maxSize(34);
		// A Stack layers its children, so the sale image added next is drawn over the icon
		// whenever the pet's discount is above zero.
		final Stack result = new Stack(iconWrapper);
		if (game.getShop().getBoostInventory().getDiscount(AttributeField.PET_ID, key) > 0)
			result.add(new RegionImage(resources.getSkin()
					.getRegions("icon_sale")));
		return result;
	}

	private PetDefinition getSelectedPet() {
		final int selectedIndex = petList.getSelectedIndex();
		// -1 is the list's no-selection value; returning null lets the details listeners handle an
		// empty selection.
		if (selectedIndex == -1)
			return null;
		return pets.get(selectedIndex);
	}

	private int getPetPrice(final PetDefinition pet) {
		// Base coin price passed with the pet's PET_ID discount to applyDiscount; sorting, the
		// shown price and the purchase request all use this value, so they agree.
		return PriceCalculator.applyDiscount(pet.getPrice().getCoins(),
				game.getShop().getBoostInventory().getDiscount(AttributeField.PET_ID, pet.getId()));
	}

	private void onBuyConfirmed(final PetDefinition pet) {
		buyPet(pet);
	}

	private Stage getStage() {
		return stage;
	}

	private void clearDetails() {
		// Resets the price row and disables buy so no purchase can start without a selection.
		shopCoinsLabel.clearCount();
		saleCoinsTable.clearChildren();
		buyButton.setDisabled(true);
	}

	private void refreshPetList() {
		// pets is replaced before the list items, so the index updateDetails reads refers to the
		// new array.
		pets = getSellablePets();

		final Array<String> names = new Array<>();
		final Array<WidgetGroup> icons =
				new Array<>();
		for (final PetDefinition pet : pets) {
			names.add(ItemText.localize(GameLocale.getLanguage(),
					pet.getName()));
			icons.add(createPetIcon(pet));
		}
		// Names and icons are filled in the same loop, so item i and icon i both belong to
		// pets[i].
		petList.setItems(names);
		petList.setIcons(icons);
	}

	private void updateDetails() {
		final int listIndex = petList.getSelectedIndex();
		if (listIndex == -1) {
			clearDetails();
			return;
		}

		final PetDefinition pet = pets.get(listIndex);

		// Both prices are read: the label shows the discounted one, while the badge gets the
		// original price and the discount.
		final int originalCost = pet.getPrice().getCoins();
		final int shopCost = getPetPrice(pet);

		final BoostInventory shopInventory =
				game.getShop().getBoostInventory();
		final int discount = shopInventory
				.getDiscount(AttributeField.PET_ID, pet.getId());

		shopCoinsLabel.setCount(shopCost);
		SaleBadges.addDiscountBadge(originalCost,
				discount,
				shopInventory.getHoursLeft(), resources, saleCoinsTable);

		buyButton.setDisabled(false);
	}

	@Override
	protected void onUpdate() {
		// rebuild only when the pet count or the sales changed
		if (!salesStats.updateAll())
			return;
		refreshPetList();
		// Needed after every rebuild because the same selected index can now point at a different
		// pet or at none.
		updateDetails();
	}

	@Override
	protected String getKey() {
		return "pets";
	}

	@Override
	protected String getTitle() {
		final LocalizedStrings text = new LocalizedStrings(resources, "PetShop");
		return text.get("title");
	}

	@Override
	public Image getIcon() {
		return new Image(resources.getSkin().getRegion("icon_pet_shop"));
	}
}
