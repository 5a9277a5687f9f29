/*
 * Shows the market-offer acceptance dialog for either a coin offer or an item offer. For coin
 * offers it shows the shop-coin balance. For item offers it shows the player's stored stacks that
 * are similar to the offered item, dimming the stacks beyond the chosen amount. The parent dialog
 * calls isAmountValid, hasEnoughCoins and updatePriceLabel, and each price update rebuilds the
 * item view for item offers. BuyCoinsAction checks affordability and has its dialog hidden when
 * this panel hides.
 */
package app.screen;

import app.battle.BuyCoinsAction;
import app.battle.LowValueTransactionDetector;
import app.battle.RewardBuilder;
import app.battle.StackMerger;
import app.client.ItemStackRules;
import app.ui.CoinDisplayFactory;
import app.ui3.IconHintFactory;
import app.model.Notification;
import app.model.Notification.NotificationType;
import app.util.LocalizedStrings;
import app.widgets.ScrollPanel;
import app.proto.ItemProto.ItemStack;
import app.proto.MarketMessages.CurrencyStack;
import app.core.ItemStackFactory;
import app.core.ItemWidgetOptions;
import app.context.GameContext;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

/**
 * Panel for the user to accept a new offer from the market.
 * 
 */
public class MarketOfferPage extends AcceptOfferDialog {
    /**
     * Container for the items in the offer.
     */
    private Container<Actor> itemsContainer;
    
    /**
     * Action for buying coins.
     */
    private final BuyCoinsAction purchaseButton;

    
    /**
     * @param ctx the content area in which this panel is shown.
     * @param offer the market offer
     */
    MarketOfferPage(final GameContext ctx, final CurrencyStack offer) {
        super(ctx, offer); 
        final MarketOfferPage self = this;
        // The stage is read through a supplier each time it is needed, so the action sees the
        // panel's current stage rather than its value during construction.
        purchaseButton = new BuyCoinsAction(assets, () -> self.getStage(), game, ctx.getAdManager());
    }

    
    /**
     * @return widget for {@code item}, dimmed unless {@code active} is true
     */
    private Stack createItemStack(final ItemStack item, final boolean active) {
        final ItemWidgetOptions options = new ItemWidgetOptions()
            .setShowBadge(true)
            .setShowCount(true)
            .setShowBadge(false)
            .setShowBadge(true);
        
        final Stack stack = ItemStackFactory.createItemStack(item, preferences, assets, context, options);
        
        if(active) return stack;
        // A stack is dimmed to half alpha while its colour keeps full white.
        stack.setColor(1, 1, 1, 0.5f);
        return stack;
    }
    
    /**
     * Creates a table for the items with the total amount selected.
     * 
     * @param items list of item stacks
     * @param activeTotal the initial selected count
     * @return table with the {@code items}
     */
    private Table createItemsTable(Array<ItemStack> items, int activeTotal) {
        final Table table = new Table();
        table.defaults().pad(2);
        table.setName("itemsTable");
        
        for(final ItemStack item : items) {
            // A stack is active while some of the chosen amount remains before it. With an amount
            // of 5 and counts of 3, 4 and 2, the first is active (5 left, then 2), the second is
            // active (2 left, then -2), and the third is dimmed.
            final Stack stack = createItemStack(item, activeTotal > 0);
            table.add(stack);
            activeTotal -= item.getCount();
            
            // Wrap after 10 columns
            if(table.getChildren().size % 10 == 0) table.row();
        }
        
        final Table wrapper = new Table();
        
        // Wrap table in a scroll panel if there are more than 2 rows
        if(table.getRows() <= 2) {
            wrapper.add(table).row();
        } else {
            // The scroll panel caps the view at a preferred height of 70 instead of growing with
            // each row.
            wrapper.add(new ScrollPanel(table, assets.getSkin())).prefHeight(70).row();
        }
        
        return wrapper;
    }
    
    /**
     * @return current stage
     */
    private Stage getStage() {
        return stage;
    }
    
    /**
     * Replaces the item actors based on the amount.
     */
    private void refreshItems() {
        final Array<ItemStack> items = StackMerger.collectSimilarItems(game.getStorage(), offer.getItem());
        final int amount = getAmount();
        final Table table = createItemsTable(items, amount);
        
        // With a single matching stack, the table is shown on its own without the hint.
        if(items.size == 1) {
            itemsContainer.setActor(table);
            return;
        }
        
        final LocalizedStrings strings = new LocalizedStrings(assets, "AcceptBuyMarketOffer");
        final Skin skin = assets.getSkin();
        final Actor hint = IconHintFactory.createIconHint(skin, new Label(strings.get("hint"), skin, "small"), 302); 
        hint.setName("hintActor");
        final Table wrapper = new Table();
        wrapper.add(table).row();
        wrapper.add(hint).prefWidth(302).padTop(4).row();
        itemsContainer.setActor(wrapper);
    }
    
    @Override
    protected boolean isAmountValid(final int amount) {
        // For coin offers, an amount is rejected without a notification when BuyCoinsAction
        // reports it cannot be afforded with a transfer.
        if(offer.getCoinOffer() && !purchaseButton.canAffordWithTransfer(amount)) return false;
        final IntMap wallet = game.getStorage();
        
        // The offered item is counted across all stored stacks; asking for more than that count
        // shows an error notification and rejects the amount.
        if(offer.hasItem() && amount > ItemStackRules.countIn(offer.getItem(), wallet.values())) {
            final LocalizedStrings strings = new LocalizedStrings(assets, "AcceptBuyMarketOffer");
            context.getWorld().showNotification(new Notification(strings.get("notEnoughItems"), NotificationType.ERROR));
            return false;
        }
        
        return true;
    }
    
    @Override
    protected Label createHeaderLabel() {
        final LocalizedStrings strings = new LocalizedStrings(assets, "AcceptBuyMarketOffer");
        return new Label(strings.get("offer"), assets.getSkin(), "small");
    }
    
    @Override
    protected Actor createResourceValue() {
        // Coin offers return early, so itemsContainer is created only for offers without the coin
        // flag.
        if(offer.getCoinOffer()) return CoinDisplayFactory.createCoinsActor(game.getWallet().getShopCoins(), assets, CoinDisplayFactory.CoinType.SHOP_COINS);
        itemsContainer = new Container<>();
        refreshItems();
        return itemsContainer;
    }
    
    @Override
    protected void updatePriceLabel() {
        super.updatePriceLabel();
        // Rebuilds the item view so that the dimming follows the newly chosen amount.
        if(offer.hasItem()) refreshItems();
    }
    
    /**
     * @return a new stack replacing the count of {@code item} with {@code amount}
     */
    private ItemStack withQuantity(final ItemStack item, final int amount) {
        return item.toBuilder().setCount(amount).build();
    }
    
    @Override
    protected boolean hasEnoughCoins(final int amount) {
        // The multiplication is done in long so that a large price times a large amount does not
        // overflow int.
        final long totalCoins = offer.getCoinPrice() * (long) amount;
        final long totalGold = offer.getGoldPrice() * (long) amount;
        final int gold = offer.getCoinOffer() ? amount : 0;
        // Without an item, an empty array is passed, so the first builder carries only gold.
        final Array<ItemStack> items = offer.hasItem() ? Array.with(withQuantity(offer.getItem(), amount)) : Array.with(new ItemStack[0]);
        final LowValueTransactionDetector lowValueDetector = new LowValueTransactionDetector(assets, game, context);
        
        // The first builder holds the amount as gold for coin offers (0 otherwise) and the item
        // stacks; the second holds totalGold as level and totalCoins as gold. The detector's
        // answer is returned as is.
        return lowValueDetector.isLowValueTransaction(new RewardBuilder()
            .setGold(gold)
            .addItems(items), new RewardBuilder()
            .setLevel(totalGold)
            .setGold(totalCoins));
    }
    
    @Override
    protected void onHide() {
        super.onHide();
        // The parent's hide logic runs first, then any dialog opened by the buy-coins action is
        // closed.
        purchaseButton.hideDialog();
    }
}
