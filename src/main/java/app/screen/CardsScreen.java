/*
 * Shows a paged gallery of every card definition, with images for collected cards and a
 * placeholder for the rest, and lets the player remove a collected card after confirming. The
 * constructor copies all definitions into cards and sorts them. onSortChanged re-sorts that array,
 * and getPageCards slices it by pageIndex and pageSize. refreshCards updates the labels, shows a
 * wait label and disables paging. It then either fills the page at once or requests card images
 * through RequestFactory and fills the page when they arrive. refreshCards uses widgets created in
 * createContent, so it must not run before that.
 */
package app.screen;

import app.util.Formatter;

import app.util.BoostNames;

import app.util.LocalizedStrings;

import app.data.CardTypes;

import app.widgets.ScrollPanel;

import app.assets.PairList;

import app.assets.TexturePair;

import app.property.watch.PropertyWatchers;

import app.ui.CardFactory;

import app.client.ActorTint;

import app.client.ItemText;

import app.ui3.ActionButton;

import app.ui3.AppDialog;

import app.ui3.ActionClickListener;

import app.ui3.ButtonFactory;

import app.ui3.ConfirmDialogs;

import app.ui3.DropDownFactory;

import app.ui3.IconButtonFactory;

import app.context.GameContext;

import app.panel.BasePanel;

import app.client.GameSettings;

import app.net.ActionQueue;

import app.proto.ActionMessages;

import app.proto.ClientMessage;

import app.model.Notification;

import app.net.RequestFactory;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;

public class CardsScreen extends BasePanel {

	private enum SortMode {

		SORT_BY_NAME,
		SORT_BY_COLLECTED,
		SORT_BY_NOT_COLLECTED
	}

	/**
	 * Cleared and refilled on every refresh.
	 */
	private Table cardsTable;
	/**
	 * Cell holding the scroll panel. populateCards recalculates its preferred height.
	 */
	private Cell<?> cardsCell;

	private Label pageLabel;

	private Label collectedLabel;

	private ActionButton previousButton;
	private ActionButton nextButton;

	private AppDialog confirmPopup;

	/**
	 * Zero-based page index. The paging buttons keep it between 0 and getPageCount() - 1, and a
	 * sort change resets it to 0.
	 */
	private int pageIndex;

	private final int pageSize;
	private final int columns;
	private final int rows;

	/**
	 * Every card definition in the current sort order. Its size is fixed after construction.
	 */
	private final Array<CardTypes.Card> cards;

	private SortMode sortMode;

	/**
	 * Watches the player's card counts. needsRebuild polls it to trigger a refresh.
	 */
	private final PropertyWatchers cardCountUpdater;
	private final GameSettings locale = preferences;
	private final ActionQueue client = connection;

	/**
	 * By default the screen shows 6 cards per page in 3 columns, which gives 2 rows.
	 */
	public CardsScreen(GameContext context) {
		this(context, 6, 3);
	}

	@Override
	protected Actor createContent() {
		var fields = new LocalizedStrings(assets, "Cards");
		var skin = assets.getSkin();

		cardsTable = new Table();
		cardsTable.defaults().pad(5);
		cardsTable.setName("cardsTable");

		var scrollPanel = new ScrollPanel(cardsTable, skin, "semiTransparent");

		previousButton = ButtonFactory.makeShortButton(fields.get("previous"), skin);
		previousButton.setName("previousButton");

		nextButton = ButtonFactory.makeShortButton(fields.get("next"), skin);
		nextButton.setName("nextButton");

		pageLabel = new Label("", skin, "small");
		pageLabel.setName("pageLabel");

		collectedLabel = new Label("", skin, "small");
		collectedLabel.setName("collectedLabel");

		var info = new Table();
		info.add(pageLabel).padRight(8);
		info.add(collectedLabel).padRight(8);
		info.add(createSortButton(fields));

		var top = new Table();
		top.add(previousButton);
		top.add(info).expandX();
		top.add(nextButton);

		// With 3 columns this is 3 * 202 + 24 = 630.
		float width = columns * 202 + 24;

		var root = new Table();
		root.add(top).growX().row();

		cardsCell = root.add(scrollPanel).padTop(4)
			.prefWidth(width).prefHeight(352);

		previousButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				pageIndex = Math.max(0, pageIndex - 1);
				refreshCards();
			}
		});

		nextButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				// With 14 cards and a page size of 6 there are 3 pages, so the index stops at 2.
				pageIndex = Math.min(getPageCount() - 1, pageIndex + 1);
				refreshCards();
			}
		});

		return root;
	}

	@Override
	protected void onShow() {
		refreshCards();
	}

	@Override
	protected boolean needsRebuild() {
		// updateAll reports whether a watched count changed. The visible page is redrawn only
		// then.
		boolean update = cardCountUpdater.updateAll();
		if (update) refreshCards();
		return update;
	}

	@Override
	protected void onHide() {
		// Closes any pending removal confirmation so it does not outlive the panel.
		if (confirmPopup != null) confirmPopup.hide();
	}

	CardsScreen(GameContext context, int pageSize, int columns) {
		super(context);

		this.pageSize = pageSize;
		this.columns = columns;
		// Integer division, so a page size of 7 with 3 columns gives 2 rows. rows is used only for
		// the height limit in populateCards.
		this.rows = pageSize / columns;

		this.cards = new Array<>();
		for (var card : context.getData().definitions()
			.getCards().getAll())
			this.cards.add(card);

		this.sortMode = SortMode.SORT_BY_NAME;
		// The initial order is by localized name.
		this.sortCards();

		this.cardCountUpdater = new PropertyWatchers(
			game, PropertyWatchers.PropertyKind.CARD_COUNT);

		// Called once here so the watcher holds the current counts before needsRebuild first polls
		// it.
		this.cardCountUpdater.updateAll();
	}

	@Override
	protected String getTitle() {
		var fields = new LocalizedStrings(assets, "Cards");
		return fields.get("title");
	}

	@Override
	protected String getKey() {
		return "cards";
	}

	@Override
	public Image getIcon() {
		return new Image(assets
			.getSkin().getRegion("icon_card"));
	}

	private String getCollectedText(LocalizedStrings fields) {
		var template = fields.get("collectedTemplate");
		// Counts distinct definition ids, so two owned copies of the same card count once.
		return Formatter.format(template, getCollectedIds().size, cards.size);
	}

	private String getPageText() {
		return Formatter.format("%s/%s", pageIndex + 1, getPageCount());
	}

	private int getPageCount() {
		// For example, 14 cards at 6 per page is ceil(2.33) = 3 pages. With no cards the result is
		// still 1.
		return Math.max(1, (int) Math.ceil(cards.size * 1.0f / pageSize));
	}

	/**
	 * Scans the owned card items and returns the first item id whose definition id matches the
	 * card. Returns -1 when none matches.
	 */
	private int findCardIndex(CardTypes.Card card) {
		var iter = game.getOwnedItems().getCardIds().iterator();
		while (iter.hasNext) {
			int itemId = iter.next();
			var data = context.getData().definitions().getItems().get(itemId);

			if (data.getDefId() == card.getId())
				return itemId;
		}

		return -1;
	}

	/**
	 * Maps each owned card item to its definition id, so the set can be checked against card ids.
	 */
	private IntSet getCollectedIds() {
		var result = new IntSet();
		var iter = game.getOwnedItems().getCardIds().iterator();

		while (iter.hasNext) {
			int itemId = iter.next();
			result.add(context.getData().definitions().getItems().get(itemId).getDefId());
		}

		return result;
	}

	/**
	 * i is the card's position on the page and indexes into pairs. Uncollected cards get the
	 * placeholder texture and no back. Only collected cards respond to clicks.
	 */
	private Stack createCardStack(CardTypes.Card card, PairList pairs, int i, boolean collected) {
		var unknown = assets.get(
			"image/ui/unknown_card.png", Texture.class);

		var result = CardFactory.createCard(
			card, collected ? pairs.getPair(i).getFront() : unknown,
			collected ? pairs.getPair(i).getBack() : null, assets, locale);

		if (collected) {
			result.addListener(new ActionClickListener() {
				@Override
				public void onClick() {
					confirmRemoveCard(card);
				}
			});
		}

		return result;
	}

	private Array<CardTypes.Card> getPageCards() {
		int start = pageIndex * pageSize;
		// For the second page of 14 cards, start is 6 and end is 12. For the third page, end is
		// clamped to 14.
		int end = Math.min(start + pageSize, cards.size);

		var result = new Array<CardTypes.Card>();
		for (int i = start; i < end; i++) {
			var catalog = context.getData().definitions().getCards();
			result.add(catalog.get(cards.get(i).getId()));
		}

		return result;
	}

	private Actor createSortButton(LocalizedStrings fields) {
		Actor result = IconButtonFactory.create(assets, "icon_sort");
		result.setName("sortButton");

		var entries = new Array<String>();
		for (var mode : SortMode.values()) {
			// Entries follow enum order, so the index the dropdown reports matches
			// SortMode.values() in onSortChanged.
			var entry = fields.get(BoostNames.keyOf(mode));
			entries.add(entry);
		}

		DropDownFactory.SelectionListener listener = (s, index) -> onSortChanged(s, index);
		return DropDownFactory.attachDropDown(result, entries, assets.getSkin(), listener);
	}

	private void refreshCards() {
		var fields = new LocalizedStrings(assets, "Cards");
		var skin = assets.getSkin();

		pageLabel.setText(getPageText());
		collectedLabel.setText(getCollectedText(fields));

		cardsTable.clear();
		cardsTable.add(new Label(fields.get("pleaseWait"), skin, "small"));
		// Paging stays disabled until populateCards finishes, so a page change cannot start while
		// images are loading.
		updateButtons(false);

		var pageCards = getPageCards();

		// Card images are only requested when the page shows a collected card
		if (!hasCollectedCard(pageCards))
			populateCards(new PairList(Array.with(new TexturePair[0])),
				pageCards);
		else loadCardImages(pageCards);
	}

	private boolean hasCollectedCard(Array<CardTypes.Card> cards) {
		var collectedIds = getCollectedIds();
		boolean collectedAny = false;

		for (var card : cards) {
			if (collectedIds.contains(card.getId())) {
				collectedAny = true;
				break;
			}
		}

		return collectedAny;
	}

	private void loadCardImages(Array<CardTypes.Card> cards) {
		var request = RequestFactory.create(cards);
		// The same page array is passed back, so the loaded pairs line up with the cards by
		// position.
		RequestFactory.send(assets, request, pairs -> {
			onCardsLoaded(cards, pairs);
		});

		assets.update(48);
	}

	private void removeCard(int itemId) {
		var fields = new LocalizedStrings(assets, "Status");
		var player = game;

		// Removal is refused while a trade is in progress.
		if (player.getTradeContext().getCurrentTrade() != null) {
			var message = fields.get("notPossible");
			var type = Notification.NotificationType.ERROR;
			var info = new Notification(message, type);

			context.getWorld().showNotification(info);
			return;
		}

		var message = ActionMessages
			.RemoveCardRequest.newBuilder().setItemId(itemId).build();

		var request = ActionMessages.ClientRequest
			.newBuilder().setRemoveCard(message);

		// The request goes to the server, and the same message is also queued on the local player.
		client.send(ClientMessage.ActionMessage.newBuilder()
			.setClientRequest(request).build());

		player.queueRemoval(message);
	}

	private void sortCards() {
		var collected = getCollectedIds();

		// The collected set is computed once per sort, not once per comparison.
		switch (sortMode) {
		case SORT_BY_NAME -> cards.sort((o1, o2) ->
			compareByName(o1, o2));

		case SORT_BY_COLLECTED -> cards.sort((o1, o2) ->
			compareCollectedFirst(o1, o2, collected));

		case SORT_BY_NOT_COLLECTED -> cards.sort((o1, o2) ->
			compareNotCollectedFirst(o1, o2, collected));
		}
	}

	private int compareByName(CardTypes.Card o1, CardTypes.Card o2) {
		var name1 = ItemText.localize(locale.getLanguage(), o1.getName());
		var name2 = ItemText.localize(locale.getLanguage(), o2.getName());

		return name1.compareTo(name2);
	}

	private int compareCollectedFirst(CardTypes.Card o1,
		CardTypes.Card o2, IntSet collected) {
		boolean c1 = collected.contains(o1.getId());
		boolean c2 = collected.contains(o2.getId());

		// Reversed arguments put collected cards (true) before uncollected ones. Ties fall back to
		// name order.
		int compare = Boolean.compare(c2, c1);
		return compare == 0 ? compareByName(o1, o2) : compare;
	}

	private int compareNotCollectedFirst(CardTypes.Card o1,
		CardTypes.Card o2, IntSet collected) {
		boolean c1 = collected.contains(o1.getId());
		boolean c2 = collected.contains(o2.getId());

		// Uncollected cards come first, and ties are ordered by name.
		int compare = Boolean.compare(c1, c2);
		return compare == 0 ? compareByName(o1, o2) : compare;
	}

	private void updateButtons(boolean enabled) {
		// Each button is disabled at its own end of the page range and also whenever enabled is
		// false.
		previousButton.setDisabled(pageIndex == 0 || !enabled);
		nextButton.setDisabled(pageIndex == getPageCount() - 1 || !enabled);
	}

	private void confirmRemoveCard(CardTypes.Card card) {
		// The item id is resolved at click time and captured by the confirm action.
		int index = findCardIndex(card);

		var fields = new LocalizedStrings(assets, "Cards");
		// The popup is kept so onHide can close it.
		confirmPopup = ConfirmDialogs.replaceConfirmText(confirmPopup, stage, assets,
			fields.get("confirmRemoveCard"), () -> onRemoveConfirmed(index));
	}

	private void onCardsLoaded(Array<CardTypes.Card> cards, PairList pairs) {
		populateCards(pairs, cards);
	}

	private void onRemoveConfirmed(int itemId) {
		removeCard(itemId);
	}

	private void onSortChanged(String value, int index) {
		sortMode = SortMode.values()[index];

		sortCards();
		// The order changed, so the view returns to the first page.
		pageIndex = 0;

		refreshCards();
	}

	private void populateCards(PairList pairs, Array<CardTypes.Card> cards) {
		cardsTable.clear();

		// A null pair list shows an error label. Paging is still re-enabled so the user can move
		// to another page.
		if (pairs == null) {
			var fields = new LocalizedStrings(assets, "Cards");
			var label = ActorTint.tintWine(new Label(
				fields.get("error"), assets.getSkin(), "small"));

			cardsTable.add(label);
			updateButtons(true);
			return;
		}

		var collected = getCollectedIds();

		for (int i = 0; i < cards.size; i++) {
			var card = cards.get(i);
			var unit = createCardStack(card, pairs, i, collected.contains(card.getId()));

			cardsTable.add(unit);
			// Starts a new row after every columns-th card. With 3 columns that happens after i =
			// 2 and i = 5.
			if (i % columns == columns - 1)
				cardsTable.row();
		}

		// The height is capped by the stage height minus 128, or by 352 when there is no stage.
		// With 2 rows the card height is 2 * 266 + 8 = 540.
		float height = stage == null ? 352 : stage.getHeight() - 128;
		float other = rows * 266 + 8;

		cardsCell.prefHeight(Math.min(height, other));
		updateButtons(true);

		relayout();
	}
}
