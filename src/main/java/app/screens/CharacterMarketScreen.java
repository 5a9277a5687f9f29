/*
 * Builds a paged, sortable table of characters on sale and keeps it in step with listing replies
 * from the server. The page number, sort field and order, scroll offset, cached replies per page
 * and the set of pages already asked for all live in the session's market state, so they are
 * reused when the screen is built again. Each user action changes that state and then calls
 * refresh, which asks for the current page at most once, draws what is cached (a wait message, an
 * empty message or the table), restores the scroll offset and updates the paging buttons. A reply
 * is cached under its page and redraws the view only if that page is still the one shown.
 */
package app.screens;

import app.client.ActorTint;
import app.client.CoinMath;
import app.client.ItemIconLookup;
import app.util.DateFormatter;
import app.client.ProtoTypeLabelLoader;
import app.client.GameSettings;
import app.client.SortField;
import app.client.SortOrder;
import app.core.CoinUpdater;
import app.core.ContainerSorter;
import app.core.MarketItemFilter;
import app.core.PriceUtils;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.IconHintFactory;
import app.ui3.Separator;

import app.assets.AssetCatalog;

import app.session.AccountSession;
import app.session.MarketState;

import app.stages.StageConfig;

import app.net.ApiClient;

import app.util.Clock;
import app.util.Formatter;
import app.util.AdminResponseText;
import app.util.LocalizedStrings;

import app.widgets.ActorWrapper;
import app.widgets.ScrollPanel;

import app.data.GameData;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntSet;

import com.google.protobuf.ByteString;

import app.proto.PaymentTypeInfo;
import app.proto.ItemProto;
import app.proto.MarketMessage;
import app.proto.ClientMessage;
import app.proto.ServerMessage;

import app.assets.Assets;

import ui.details.RewardInitializer;

import java.util.concurrent.TimeUnit;

public class CharacterMarketScreen extends BaseAccountScreen {
    private final ApiClient apiClient;
    private final AccountSession marketModel;
    private final GameSettings session;
    private final GameData itemImages;
    private final CoinUpdater pollController;
    private final Clock clock;
    private ActionButton previousButton;
    private ActionButton nextButton;

    /**
     * Middle cell of the market table; showMessage and showListings swap its actor between a
     * message label and the scroll panel, and restoreScroll reads it back to find the panel.
     */
    private Cell<?> contentCell;

    public CharacterMarketScreen(Assets assets, StageConfig navigator, ScreenContext context) {
        this(assets, navigator, context, new Clock());
    }

    /**
     * Package-private so the time source for the time-left labels can be supplied; the public
     * constructor passes a new Clock.
     */
    CharacterMarketScreen(Assets assets, StageConfig navigator, ScreenContext context, Clock clock) {
        super(assets, navigator, context);
        apiClient = context.getInput().getConnection();
        marketModel = context.getStore().get();
        session = context.getRenderer();
        itemImages = context.getNetwork().get();
        pollController = new CoinUpdater(apiClient, marketModel, errorTracker, assets, getBackgroundStage());
        this.clock = clock;
    }

    @Override
    String getTitle() {
        LocalizedStrings strings = new LocalizedStrings(assets, "CharacterMarket");
        return strings.get("title");
    }

    @Override
    public void setNextScreen(Class<? extends BaseScreen> screenClass) {
        // Disables the poll controller before handing navigation to the base class.
        pollController.setDisabled(true);
        super.setNextScreen(screenClass);
    }

    private void addSeparator(Table table, Skin skin) {
        // Spans every column the table has so far, so the separator runs across the whole row once
        // the header row has set the column count.
        int cols = table.getColumns();
        table.add(new Separator(skin)).growX().colspan(cols).padLeft(10).padRight(10).row();
    }

    @Override
    void onShown() {
        super.onShown();
        // Stretches the dialog to the stage height less 20 pixels, then invalidates the layout and
        // recentres it so the new size takes effect.
        dialog.setHeight(dialog.getStage().getHeight() - 20);
        dialog.invalidateHierarchy();
        dialog.scheduleRecenter();
    }

    /**
     * Drops every requested page that has no cached reply, so requestListing will send for it
     * again; pages whose reply is stored stay marked and are never asked for twice.
     */
    private void pruneRequestedIds() {
        MarketState state = marketModel.getMarket();
        IntSet.IntSetIterator iterator = state.getRequestedIds().iterator();

        while (iterator.hasNext) {
            int id = iterator.next();

            // Removal goes through the iterator so the set is not changed behind the loop.
            if (!state.getListings().containsKey(id))
                iterator.remove();
        }
    }

    /**
     * Assigns the paging buttons before the first refresh, since updatePaging reads them; then
     * asks for a coin update, prunes the request set and draws the current page.
     */
    @Override
    void fillContent(Table table) {
        LocalizedStrings strings = new LocalizedStrings(assets, "CharacterMarket");
        Skin skin = assets.getSkin();
        previousButton = ButtonFactory.makeShortSensitiveButton(strings.get("previous"), skin);
        previousButton.setName("previousPageButton");
        nextButton = ButtonFactory.makeShortSensitiveButton(strings.get("next"), skin);
        nextButton.setName("nextPageButton");
        Actor helpIcon = IconHintFactory.createIconHint(skin, new Label(strings.get("help"), skin, "small"), 453);
        Actor playerBidsButton = ButtonFactory.makeShortSecondaryButton(strings.get("yourBids"), skin);
        playerBidsButton.setName("playerBidsButton");
        Table headerRow = new Table();
        headerRow.add(helpIcon).expandX().left();
        headerRow.add(playerBidsButton).row();
        Table footerRow = new Table();
        footerRow.add(previousButton);
        footerRow.add().growX();
        footerRow.add(nextButton).row();
        Table marketTable = new Table();
        marketTable.add(headerRow).growX().row();
        (contentCell = marketTable.add().width(770.1f).minHeight(300).growY().padTop(4)).row();
        marketTable.add(footerRow).growX().padTop(4).row();
        table.add(marketTable).growY();
        
        // Read once from the session; every listener below changes this same state object.
        MarketState state = marketModel.getMarket();

        previousButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // No bound is checked here; updatePaging disables the button on page 0. A page
                // change also clears the sort before redrawing.
                state.setPage(state.getPage() - 1);
                resetSort();
                refresh();
            }
        });
        nextButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                state.setPage(state.getPage() + 1);
                resetSort();
                refresh();
            }
        });
        playerBidsButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(CharacterMarketBidsScreen.class);
            }
        });
        // Pruning before the first refresh lets a page that was asked for but never stored be
        // requested again.
        pollController.requestUpdate();
        pruneRequestedIds();
        refresh();
    }

    /**
     * Stores the chosen character name in the market state before switching to the details screen.
     */
    private Actor buildBuyButton(final String characterName, LocalizedStrings strings) {
        Actor button = ButtonFactory.makeShortButton(strings.get("buy"), assets.getSkin());
        button.setName("buyButton");
        button.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                marketModel.getMarket().setCharacterName(characterName);
                setNextScreen(CharacterMarketDetailsScreen.class);
            }
        });
        return button;
    }

    private Label buildSortHeader(String resourceKey, final SortField field, LocalizedStrings strings) {
        String headerText = strings.get(resourceKey);
        // Headers longer than 12 characters get the tiny font, e.g. a 13-character translation
        // drops from small to tiny.
        String fontName = headerText.length() > 12 ? "tiny" : "small";
        Label headerLabel = ActorTint.tintIvory(new Label(headerText, assets.getSkin(), fontName));
        // A header click toggles the sort and redraws from the cache; requestListing returns at
        // once because the page is already in the requested set.
        headerLabel.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                toggleSort(field);
                refresh();
            }
        });
        return headerLabel;
    }

    private Label buildLevelLabel(MarketMessage.CharacterListing listing) {
        // Shows the level that CoinMath.levelOf derives from the listing's raw value, the same
        // value buildNameCell passes to the item hints.
        return new Label(Formatter.formatNumber(CoinMath.levelOf(listing.getLevel())), assets.getSkin(), "small");
    }

    private Actor buildNameCell(MarketMessage.CharacterListing listing, Skin skin, LocalizedStrings strings) {
        com.badlogic.gdx.utils.StringBuilder nameBuilder = new com.badlogic.gdx.utils.StringBuilder(listing.getName());
        Color primaryColor = Color.WHITE;

        // An own bid wins over an own character: a listing that is both gets only the primary
        // colour and the bid tag.
        if (listing.getListing().getOwnBid()) {
            primaryColor = PriceUtils.primaryColor;
            nameBuilder.append(' ').append(strings.get("bidOwner"));
        } else if (isOwnCharacter(listing.getName())) {
            primaryColor = PriceUtils.secondaryColor;
            nameBuilder.append(' ').append(strings.get("playerOwner"));
        }

        // The length includes the appended tag, so a 6-letter name plus a space and a 4-letter tag
        // counts 11 and uses the tiny font.
        String nameFont = nameBuilder.length() > 10 ? "tiny" : "small";
        Label nameLabel = new Label(nameBuilder, skin, nameFont);
        nameLabel.setColor(primaryColor);
        AssetCatalog catalog = itemImages.sprites().getItems();
        int level = CoinMath.levelOf(listing.getLevel());
        Table itemsTable = new Table();
        itemsTable.setName("itemsTable");
        for (final ItemProto.ItemStack item : listing.getItems().getItemList()) {
            Image itemImage = ItemIconLookup.findIcon(catalog, item.getItemId());
            // The supplier returns this iteration's stack, so each icon's hint is tied to its own
            // item.
            RewardInitializer.attach(itemImage, assets, itemImages, session, level, () -> item);
            itemsTable.add(itemImage);
        }
        Table nameCell = new Table();
        nameCell.add(nameLabel).left().row();
        nameCell.add(itemsTable).left();
        return nameCell;
    }

    private Label buildBidLabel(MarketMessage.CharacterListing listing, Skin skin) {
        com.badlogic.gdx.utils.StringBuilder formatted = Formatter.formatNumber(listing.getListing().getCurrentBid());
        // Formatted text longer than 6 characters, e.g. a 7-character figure, uses the tiny font.
        String font = formatted.length > 6 ? "tiny" : "small";
        return new Label(formatted, skin, font);
    }

    private Label buildTimeLeftLabel(MarketMessage.CharacterListing listing, Skin skin) {
        MarketMessage.MarketListing marketListing = listing.getListing();
        // The clock gives milliseconds and is cut to whole seconds before the subtraction, e.g.
        // 1,000,500 ms gives 1000, and an end time of 4600 leaves 3600 for DateFormatter.
        long now = TimeUnit.MILLISECONDS.toSeconds(clock.now());
        String timeText = DateFormatter.format(marketListing.getEndTime() - now, assets);
        return ActorWrapper.wrap(new Label(timeText, skin, "tiny"));
    }

    private Label buildServerLabel(MarketMessage.CharacterListing listing) {
        return ActorWrapper.wrap(new Label(listing.getServer(), assets.getSkin(), "tiny"));
    }

    /**
     * Linear scan of the account's characters with an exact, case-sensitive name match.
     */
    private boolean isOwnCharacter(String name) {
        for (PaymentTypeInfo.CharacterInfo info : marketModel.getCharacters())
            if (info.getName().equals(name))
                return true;

        return false;
    }

    /**
     * Sends at most one request per page while it stays in the requested set; pruneRequestedIds,
     * an OTHER_ERROR reply for a page not shown, and showOtherError each remove the page so a
     * later refresh can send again.
     */
    private void requestListing(final int page) {
        MarketState state = marketModel.getMarket();
        
        if (state.getRequestedIds().contains(page))
            return;

        state.getRequestedIds().add(page);

        // The login key is encrypted with the connection codec and sent as the query payload.
        final byte[] payload = apiClient.getSecurity().getCodec().encrypt(marketModel.getLoginKey().toByteArray());
        ClientMessage request = ClientMessage.newBuilder().setCharacterMarket(MarketMessage.MarketRequest.newBuilder().setListingQuery(MarketMessage.ListingQuery.newBuilder().setPage(page).setPayload(ByteString.copyFrom(payload)))).build();
        apiClient.send(request);
        // One watcher is added per request, and its callback carries the page captured here, so
        // each reply is cached under the page it was asked for.
        errorTracker.addWatcher(new MarketItemFilter(MarketMessage.MarketReply.Type.LIST_CHARACTER_MARKET) {
            @Override
            protected void onChange(ServerMessage.Response response) {
                onListingLoaded(page, response.getMarketResponse().getListingResponse());
            }
        });
    }

    /**
     * NONE with ascending is the unsorted state that toggleSort also starts from.
     */
    private void resetSort() {
        MarketState state = marketModel.getMarket();
        state.setSortField(SortField.NONE);
        state.setSortOrder(SortOrder.ASCENDING);
    }

    private void showMessage(Label message) {
        message.setAlignment(Align.center);
        contentCell.setActor(message);
    }

    /**
     * Out of sync shows the connection dialog and caches nothing. A general error on the shown
     * page shows a clickable error message; on any other page it only forgets the request. A
     * success is cached and redraws only if the user is still on that page, so a late reply for a
     * page already left does not replace the view.
     */
    private void onListingLoaded(int page, MarketMessage.MarketResponse response) {
        if (response.getStatus() == MarketMessage.MarketResponse.Status.OUT_OF_SYNC) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
            return;
        }

        if (response.getStatus() == MarketMessage.MarketResponse.Status.OTHER_ERROR) {
            if (page == marketModel.getMarket().getPage())
                showOtherError(page);
            else
                marketModel.getMarket().getRequestedIds().remove(page);
            return;
        }

        MarketState state = marketModel.getMarket();
        state.getListings().put(page, response);

        if (page == state.getPage())
            refresh();
    }

    private void showOtherError(int id) {
        LocalizedStrings strings = new LocalizedStrings(assets, "CharacterMarket");
        Skin skin = assets.getSkin();
        // Forget the request so that the next refresh asks again.
        marketModel.getMarket().getRequestedIds().remove(id);
        Label text = ActorTint.tintWine(new Label(strings.get("otherError"), skin, "small"));
        text.setName("errorLabel");
        showMessage(text);
        // A click refreshes, and because the page was just removed from the requested set,
        // requestListing sends again.
        text.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                refresh();
            }
        });
    }

    /**
     * Shows character listings for the current page.
     */
    private void showListings(int page) {
        LocalizedStrings strings = new LocalizedStrings(assets, "CharacterMarket");
        AdminResponseText vocationLabels = new ProtoTypeLabelLoader(assets);
        Skin skin = assets.getSkin();
        MarketState state = marketModel.getMarket();
        // A cache lookup only; refresh has already called requestListing for this page.
        MarketMessage.MarketResponse response = state.getListings().get(page);

        // Show loading message while data hasn't arrived yet.
        if (response == null) {
            showMessage(new Label(strings.get("pleaseWait"), skin, "small"));
            return;
        }

        // Show message if no market listings exist.
        if (response.getListingsList().isEmpty()) {
            showMessage(new Label(strings.get("noOffers"), skin, "small"));
            return;
        }

        // Create table containing character listings.
        Table characterTable = new Table();
        characterTable.setName("charactersTable");
        characterTable.pad(2);
        characterTable.top();
        characterTable.defaults().pad(2);

        // Add clickable column headers for sorting.
        characterTable.add(buildSortHeader("name", SortField.NAME, strings)).growX();
        characterTable.add(buildSortHeader("level", SortField.LEVEL, strings));
        characterTable.add(buildSortHeader("vocation", SortField.VOCATION, strings));
        characterTable.add(buildSortHeader("server", SortField.SERVER, strings));
        characterTable.add(ActorWrapper.wrap(buildSortHeader("price", SortField.PRICE, strings))).prefWidth(84);
        characterTable.add(buildSortHeader("ending", SortField.END_DATE, strings));
        // The actions header passes NONE: clicking it resets the table to unsorted, or flips the
        // order if no field is chosen yet.
        characterTable.add(buildSortHeader("actions", SortField.NONE, strings)).row();
        addSeparator(characterTable, skin);

        // Sort settings are read on every draw, so a header click followed by refresh reorders the
        // rows without a new request.
        SortField sortField = state.getSortField();
        SortOrder sortOrder = state.getSortOrder();

        // Add a row for each character listing.
        for (MarketMessage.CharacterListing listing : ContainerSorter.sortedCopy(response.getListingsList(), sortField, sortOrder)) {
            // Add name and item icons cell.
            characterTable.add(buildNameCell(listing, skin, strings)).expandX().left();

            // Add level value.
            characterTable.add(buildLevelLabel(listing));

            // Add vocation name.
            characterTable.add(new Label(vocationLabels.getLabel(game.hero.HeroProto.Hero.HeroClass.forNumber(listing.getVocation())), skin, "small"));

            // Add server name.
            characterTable.add(buildServerLabel(listing)).prefWidth(110);

            // Add highest bid.
            characterTable.add(buildBidLabel(listing, skin));

            // Add time left display.
            characterTable.add(buildTimeLeftLabel(listing, skin)).prefWidth(120);

            // Add buy button.
            characterTable.add(buildBuyButton(listing.getName(), strings)).row();
            // A separator follows every row, the last one included.
            addSeparator(characterTable, skin);
        }

        ScrollPanel scrollPane = new ScrollPanel(characterTable, skin, "semiTransparent");
        scrollPane.setName("charactersTableScrollPane");
        // Every event on the panel saves its offset, so the offset is already in the state when
        // the table is next rebuilt.
        scrollPane.addListener((event) -> onScrolled(scrollPane, event));
        contentCell.setActor(scrollPane);
    }

    private static void setScrollPosition(ScrollPanel scrollPane, float scrollPosition) {
        scrollPane.setScrollY(scrollPosition);
        scrollPane.updateVisualScroll();
    }

    /**
     * Remembers scroll position.
     */
    private boolean onScrolled(ScrollPanel scrollPane, Event event) {
        marketModel.getMarket().setScrollPosition(scrollPane.getScrollY());
        // Returning false leaves the event unhandled so the panel's own listeners still get it.
        return false;
    }

    /**
     * Takes the saved offset once: the state is set to -1 first, and nothing is applied when the
     * cell holds a message instead of a panel or no offset was saved. Setting the offset is posted
     * with postRunnable and runs later on the application thread, not inside this call.
     */
    private void restoreScroll() {
        MarketState state = marketModel.getMarket();
        float scrollPosition = state.getScrollPosition();
        state.setScrollPosition(-1);
        Actor listing = contentCell.getActor();

        if (!(listing instanceof ScrollPanel) || scrollPosition < 0)
            return;

        final ScrollPanel scrollPane = (ScrollPanel) listing;

        Gdx.app.postRunnable(() -> setScrollPosition(scrollPane, scrollPosition));
    }

    /**
     * Request, draw, scroll, paging: the draw shows whatever is cached, restoreScroll needs the
     * panel it created, and updatePaging needs the cached reply to know the page count.
     */
    private void refresh() {
        requestListing(marketModel.getMarket().getPage());
        showListings(marketModel.getMarket().getPage());
        restoreScroll();
        updatePaging();
    }

    /**
     * Previous is off on page 0. Next is off until the page's reply is cached and on the last
     * page: with a page count of 3, page 2 gives 2 + 1 == 3 and disables it.
     */
    private void updatePaging() {
        MarketState state = marketModel.getMarket();
        previousButton.setDisabled(state.getPage() == 0);
        int page = state.getPage();
        MarketMessage.MarketResponse response = state.getListings().get(page);
        nextButton.setDisabled(response == null || response.getPageCount() == page + 1);
    }

    /**
     * A new field sorts ascending; clicking the same field again flips between ascending and
     * descending.
     */
    private void toggleSort(SortField field) {
        MarketState state = marketModel.getMarket();
        
        if (state.getSortField() != field) {
            state.setSortField(field);
            state.setSortOrder(SortOrder.ASCENDING);
            return;
        }

        state.setSortOrder(state.getSortOrder() == SortOrder.ASCENDING ? SortOrder.DESCENDING : SortOrder.ASCENDING);
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        return AccountActionsPanel.class;
    }

    @Override
    Image createIcon() {
        Texture texture = assets.get("image/account_actions/buy_character.png", Texture.class);
        return new Image(texture);
    }
}
