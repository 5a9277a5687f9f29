/*
 * Composes a mail from selected backpack items, gold and shop-coin amounts, a recipient and a
 * message, and sends it for the currently selected mailbox tile. refreshContent swaps the lower
 * area. When both amount fields are empty and no items are selected, it shows the friends-only
 * toggle and history button. Otherwise it shows a preview with amounts, fee and the mail button.
 * Backpack selection changes go through unbindItems, amount edits go straight to refreshContent,
 * and recipient edits only toggle the button. sendMail checks message length, pending mail, gold
 * plus fee and item count before it records the mail as pending, sends it and closes the window.
 */
package app.screen;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.CenteredCheckBox;
import app.ui3.ChainedHorizontalGroup;
import app.ui3.Separator;
import app.input.TextFieldFactory;
import app.input.TextInput;
import app.inventory.BackpackListener;
import app.inventory.BackpackUpdater;
import app.inventory.ItemPanel;
import app.inventory.ItemPanelGroup;
import app.inventory.ItemPanels;
import app.inventory.ItemSlot;
import app.core.ItemStackFactory;
import app.core.ItemWidgetOptions;
import app.inventory.PanelOptions;
import app.client.ActorTint;
import app.client.Fees;
import app.client.ToggleCounter;
import app.model.Notification;
import app.model.Notification.NotificationType;
import app.panel.BasePanel;
import app.context.GameContext;
import app.proto.CaptchaProto.GameSettings;
import app.proto.CaptchaProto.MailAction;
import app.proto.CaptchaProto.SettingsPatch;
import app.proto.CaptchaProto.SettingsUpdate;
import app.proto.ClientMessage.ActionMessage;
import app.proto.ItemProto.ItemList;
import app.proto.ItemProto.ItemStack;
import app.util.Formatter;
import app.client.InputValidators;
import app.util.LocalizedStrings;
import app.widgets.ScrollPanel;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

public class MailPanel extends BasePanel {
	private final GameContext gameData = context;
	/**
	 * Written fully qualified because the simple name GameSettings is imported here from the proto
	 * package, which is a different type.
	 */
	private final app.client.GameSettings itemActions = preferences;
	private final BackpackUpdater updater = new BackpackUpdater(assets, gameData, game, itemActions);

	private ItemPanel backpackPanel;

	private TextInput goldField;

	private TextInput shopCoinsField;

	private TextInput playerField;

	private TextInput messageField;

	/**
	 * Holds either the friends-only section or the mail preview; refreshContent replaces its actor
	 * on each rebuild.
	 */
	private Container<Actor> actorContainer;

	/**
	 * Null until the first preview is built and replaced on every rebuild, which is why
	 * updateSendButton checks for null.
	 */
	private ActionButton mailButton;

	/**
	 * The most recently opened history page, which onUpdate keeps updated.
	 */
	private MailHistoryPage historyWindow;

	public MailPanel(final GameContext context) {
		super(context);
	}

	// Bound items can't be mailed: deselect them and tell the player.
	private void unbindItems() {
		boolean check = false;
		// Checks every selected slot. refreshContent runs even when nothing was bound, so plain
		// selection changes also rebuild the preview.
		for (ItemSlot slot : backpackPanel.getSelectedSlots()) {
			if (slot.getItem().getAttributes().getBound()) {
				slot.setSelected(false);
				check = true;
			}
		}
		if (check) {
			final LocalizedStrings strings = new LocalizedStrings(assets, "Status");
			game.showNotification(new Notification(strings.get("itemIsBound"), NotificationType.ERROR));
		}
		refreshContent();
	}

	private BackpackListener createBackpackListener() {
		return new BackpackListener() {
			@Override
			public void onDrop(ItemSlot oldSlot, ItemSlot newSlot, ItemPanel itemPanel) {
			}

			@Override
			public void onSelectionChanged() {
				unbindItems();
			}
		};
	}

	private Image createGoldIcon() {
		return new Image(assets.getSkin().getRegion("icon_gold"));
	}

	private Actor createMailContent() {
		final LocalizedStrings strings = new LocalizedStrings(assets, "Mail");
		final Skin skin = assets.getSkin();
		// The clamped gold amount, so the fee shown below is based on what would actually be sent.
		final long gold = getGoldAmount();
		final Label goldLabel = new Label(Formatter.formatNumber(gold), skin);
		goldLabel.setName("goldLabel");
		final Label shopCoinsLabel = new Label(Formatter.formatNumber(getShopCoinsAmount()), skin);
		shopCoinsLabel.setName("shopCoinsLabel");

		final Table table = new Table();
		table.defaults().padRight(4f);
		table.add(createGoldIcon());
		table.add(goldLabel).left().row();
		table.add(createCoinsIcon());
		table.add(shopCoinsLabel).left().row();

		final Table itemsTable = new Table();
		itemsTable.setName("itemsTable");
		final Array<ItemSlot> items = backpackPanel.getSelectedSlots();
		for (ItemSlot slot : items) {
			final ItemStack itemStack = slot.getItem();
			final ItemWidgetOptions options = new ItemWidgetOptions().setShowBadge(true).setShowBadge(true).setShowBadge(true);
			itemsTable.add(ItemStackFactory.createItemStack(itemStack, itemActions, assets, gameData, options));
			// Breaks the row once, after half the items rounded up. For 5 items the break comes
			// after 5/2 + 5%2 = 3 cells, giving rows of 3 and 2. Later cells never match again
			// because the cell count keeps growing.
			if (itemsTable.getCells().size == items.size / 2 + items.size % 2) {
				itemsTable.row();
			}
		}

		// Fee shown in the header label, derived from the clamped gold amount.
		final com.badlogic.gdx.utils.StringBuilder amount = Formatter.formatNumber(Fees.mailFee(gold));
		final String itemsLabel = Formatter.format(strings.get("mailItems"), amount);
		final Label label = ActorTint.tintIvory(new Label(itemsLabel, skin, "small"));
		final ChainedHorizontalGroup group = new ChainedHorizontalGroup().withSpacing(4f)
				.addChild(itemsTable)
				.addChild(table);

		// A new button with a fresh listener is created on every rebuild, because the whole
		// preview is rebuilt.
		mailButton = ButtonFactory.makeBigButton(strings.get("mail"), skin);
		mailButton.setName("mailTextButton");

		final Table content = new Table();
		content.setName("mailItemsActor");
		content.add(label).row();
		content.add(group).row();
		content.add(mailButton).padTop(4f);

		mailButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				sendMail();
			}
		});

		return content;
	}

	private Actor createFriendsOnlySection() {
		final LocalizedStrings strings = new LocalizedStrings(assets, "Mail");
		final Skin skin = assets.getSkin();
		final CenteredCheckBox friendsOnlyBox = new CenteredCheckBox(strings.get("mailFromFriendsOnly"), skin);
		// The checkbox starts from the stored setting. Toggling it goes through
		// setMailFromFriendsOnly, which updates the settings locally and on the server.
		friendsOnlyBox.setChecked(game.getSettings().getMailFromFriendsOnly());
		friendsOnlyBox.setName("mailFromFriendsOnlyCheckBox");
		final ActionButton historyButton = ButtonFactory.makeShortSecondaryButton(strings.get("history"), skin);
		historyButton.setName("historyTextButton");

		friendsOnlyBox.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setMailFromFriendsOnly(friendsOnlyBox.isChecked());
			}
		});
		historyButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				openHistory();
			}
		});

		final Table table = new Table();
		table.add(friendsOnlyBox).left().expandX();
		table.add(historyButton);
		return table;
	}

	private Image createCoinsIcon() {
		return new Image(assets.getSkin().getRegion("icon_kakele_coins"));
	}

	private long getGoldAmount() {
		final String value = goldField.getText();
		// An empty field means 0. Otherwise the typed value is capped at the current gold, so
		// typing 500 while holding 300 yields 300. The field's 12-character limit keeps the digits
		// within long range.
		return value.isEmpty() ? 0 : Math.min(game.getGold(), Long.parseLong(value));
	}

	private long getShopCoinsAmount() {
		final String value = shopCoinsField.getText();
		final long currentAmount = game.getWallet().getShopCoins();
		// Same rule as gold, capped at the wallet's shop-coin balance.
		return value.isEmpty() ? 0 : Math.min(currentAmount, Long.parseLong(value));
	}

	private void sendMail() {
		final int messageLength = Formatter.lengthOf(messageField.getText());
		// The message limit is 300, measured with Formatter.lengthOf rather than String.length.
		if (messageLength > 300) {
			final LocalizedStrings strings = new LocalizedStrings(assets, "Status");
			game.showNotification(new Notification(strings.get("messageTooBig"), NotificationType.ERROR));
			return;
		}

		// Only one mail may be pending at a time. The server response is expected to clear it.
		if (game.getPendingMail() != null) {
			final LocalizedStrings strings = new LocalizedStrings(assets, "Status");
			game.showNotification(new Notification(strings.get("notPossible"), NotificationType.ERROR));
			return;
		}

		final long gold = getGoldAmount();
		// Gold plus fee must fit in the balance. Because gold is already capped at the balance,
		// sending the full balance fails whenever the fee is nonzero: with 1000 held and 1000
		// typed, any fee pushes the sum over.
		if (gold + Fees.mailFee(gold) > game.getGold()) {
			final LocalizedStrings strings = new LocalizedStrings(assets, "Status");
			game.showNotification(new Notification(strings.get("notEnoughGold"), NotificationType.ERROR));
			return;
		}

		final Array<ItemStack> items = new Array<>();
		for (ItemSlot slot : backpackPanel.getSelectedSlots()) {
			items.add(slot.getItem());
		}
		// At most 40 items per mail. The check runs after the items are collected, so the
		// selection is left unchanged.
		if (items.size > 40) {
			final LocalizedStrings strings = new LocalizedStrings(assets, "Status");
			game.showNotification(new Notification(strings.get("tooManyMailItems"), NotificationType.ERROR));
			return;
		}

		final MailAction.Mail request = MailAction.Mail.newBuilder()
				.setRecipient(playerField.getText())
				.setMessage(messageField.getText())
				.setGold(gold)
				.setShopCoins(getShopCoinsAmount())
				.setItems(ItemList.newBuilder().addAllItem(items))
				.build();
		// Recorded as pending before sending. The window then closes right after the send.
		game.setPendingMail(request);

		final ActionMessage actionMessage = ActionMessage.newBuilder()
				.setSettingsUpdate(SettingsUpdate.newBuilder().setMailAction(MailAction.newBuilder()
						.setMailbox(game.getSelectedTile())
						.setMail(request)))
				.build();
		connection.send(actionMessage);

		windows.close(this);
	}

	private void openHistory() {
		historyWindow = new MailHistoryPage(context);
		windows.open(historyWindow);
	}

	private void refreshContent() {
		// The friends-only section appears only when both amount fields and the item selection are
		// all empty. A typed 0 still counts as non-empty and shows the preview.
		if (goldField.getText().isEmpty()
				&& shopCoinsField.getText().isEmpty()
				&& backpackPanel.getSelectedSlots().isEmpty()) {
			actorContainer.setActor(createFriendsOnlySection());
		} else {
			actorContainer.setActor(createMailContent());
		}
		updateSendButton();
		relayout();
	}

	private void updateSendButton() {
		if (mailButton != null) {
			// Only the recipient name gates the button. Amount, fee, length and item limits are
			// checked later, in sendMail.
			final boolean disabled = !InputValidators.isValidCharacterName(playerField.getText());
			mailButton.setDisabled(disabled);
		}
	}

	private void setMailFromFriendsOnly(final boolean active) {
		// Builds a full settings copy with the flag changed, stores it locally and sends the whole
		// settings object as the patch.
		final GameSettings settings = game.getSettings().toBuilder().setMailFromFriendsOnly(active).build();
		game.setSettings(settings);
		connection.send(ActionMessage.newBuilder()
				.setSettingsUpdate(SettingsUpdate.newBuilder()
						.setSettingsPatch(SettingsPatch.newBuilder().setSettings(settings)))
				.build());
	}

	@Override
	protected Actor createContent() {
		final Skin skin = assets.getSkin();
		final LocalizedStrings strings = new LocalizedStrings(assets, "Mail");

		final BackpackListener listener = createBackpackListener();
		// Multi-select lets several backpack items be attached to one mail.
		final ItemPanelGroup itemPanelGroup = ItemPanels.createBackpackGroup(game, connection, gameData, assets, itemActions,
				listener, new PanelOptions().setMultiSelect(true));
		backpackPanel = itemPanelGroup.getPanel();
		backpackPanel.setName("backpackPanel");
		final ScrollPanel backpackScroll = ItemPanels.createScrollPanel(itemPanelGroup, skin);

		goldField = TextFieldFactory.createNumberField(0L, assets);
		goldField.setName("goldTextField");
		goldField.setMaxLength(12);
		// The hint text shows the balance at build time and is not refreshed afterwards.
		goldField.setMessageText(strings.get("yourGold") + " " + game.getGold());

		shopCoinsField = TextFieldFactory.createNumberField(0L, assets);
		shopCoinsField.setName("shopCoinsTextField");
		shopCoinsField.setMaxLength(12);
		shopCoinsField.setMessageText(strings.get("yourShopCoins") + " " + game.getWallet().getShopCoins());

		playerField = TextFieldFactory.createTextField(assets);
		playerField.setName("playerTextField");
		playerField.setMessageText(strings.get("player"));

		messageField = TextFieldFactory.createTextField("", assets);
		messageField.setName("messageTextField");
		messageField.setMessageText(strings.get("message"));

		final Table fields = new Table();
		fields.defaults().pad(2f);
		fields.add(createGoldIcon());
		fields.add(goldField).prefWidth(302f).row();
		fields.add(createCoinsIcon());
		fields.add(shopCoinsField).prefWidth(302f).row();
		fields.add(new Image(skin.getRegion("icon_chat")));
		fields.add(messageField).prefWidth(302f).row();
		fields.add(new Image(skin.getRegion("icon_mail")));
		fields.add(playerField).prefWidth(302f).row();

		final Table fieldsTable = new Table();
		fieldsTable.add(backpackScroll).prefHeight(235f).padRight(4f);
		fieldsTable.add(fields);

		actorContainer = new Container<>();
		actorContainer.fill();

		final Label label = new Label(strings.get("setMail"), skin, "small");
		final Table table = new Table();
		table.add(label).row();
		table.add(fieldsTable).row();
		table.add(new Separator(skin)).growX().pad(10f).row();
		table.add(actorContainer).growX().row();

		// One listener is shared by both amount fields, because either one can switch between the
		// two lower sections.
		final ChangeListener changeListener = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				refreshContent();
			}
		};
		goldField.addListener(changeListener);
		shopCoinsField.addListener(changeListener);

		playerField.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				updateSendButton();
			}
		});

		return table;
	}

	@Override
	protected void onUpdate() {
		// Without a selected mailbox tile the mail cannot be addressed, so the panel closes
		// itself.
		if (game.getSelectedTile() == null) {
			windows.close(this);
			return;
		}
		if (historyWindow != null) {
			historyWindow.update();
		}
		final ToggleCounter counter = game.getBackpack();
		// Rebuilds the lower area only when the updater reports a backpack change, so a selected
		// item that disappears also drops out of the preview.
		if (updater.update(counter, backpackPanel, updater::getBackpackTextures, false)) {
			refreshContent();
		}
	}

	@Override
	protected String getKey() {
		return "mail";
	}

	@Override
	protected String getTitle() {
		return new LocalizedStrings(assets, "Mail").get("title");
	}

	@Override
	public Image getIcon() {
		return new Image(assets.getSkin().getRegion("icon_mail"));
	}
}
