/*
 * Builds a market panel for buying from one offered currency stack. createContent lays out an item
 * or coin row, a resource row that subclasses fill in, an amount field, a price line and a confirm
 * button. Confirm opens a popup whose callback refuses while a market request is pending, runs the
 * subclass amount and coin checks, sends a purchase message, records an AcceptOfferEvent as
 * pending and closes the panel. Every amount is read through getAmount, so the price shown and the
 * amount sent are the same clamped value.
 */
package app.screen;

import app.client.ActorTint;
import app.ui.CoinDisplayFactory;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ConfirmDialogs;
import app.ui3.Separator;
import app.ui3.ButtonFactory;

import app.util.Formatter;
import app.util.LocalizedStrings;

import app.widgets.ActorWrapper;

import app.input.TextFieldFactory;
import app.input.TextInput;

import app.event.AcceptOfferEvent;
import app.model.Notification;

import app.proto.ClientMessage;
import app.proto.MarketMessages;

import app.panel.BasePanel;
import app.context.GameContext;

import app.core.ItemStackFactory;
import app.core.ItemWidgetOptions;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public abstract class AcceptOfferDialog extends BasePanel {
    /**
     * The offer supplies the id sent in the request, the upper bound for getAmount, the item or
     * coin display and whether the price is in gold or shop coins.
     */
    protected final MarketMessages.CurrencyStack offer;
    private Label priceLabel;
    private TextInput amountField;
    /**
     * Passed back into replaceConfirmText on each confirm click and hidden by onHide; null until
     * the first click.
     */
    private AppDialog confirmPopup;

    AcceptOfferDialog(GameContext context, MarketMessages.CurrencyStack offer) {
        super(context);
        this.offer = offer;
    }

    /**
     * Reads the amount again at send time, so it matches what the price label last showed for the
     * same field text.
     */
    private void sendPurchase() {
        int amount = getAmount();
        MarketMessages.OfferRequest.Purchase request = MarketMessages.OfferRequest.Purchase.newBuilder()
                .setOfferId(offer.getId())
                .setAmount(amount)
                .build();

        connection.send(ClientMessage.ActionMessage.newBuilder()
                .setOfferRequest(MarketMessages.OfferRequest.newBuilder()
                    .setPlayerId(game.getPlayerId())
                    .setPurchase(request))
                .build());


        // The pending request is set only after the message is sent; while it is set, tryAccept
        // shows an error instead of buying again.
        game.getMarket().setPendingRequest(
                new AcceptOfferEvent(offer, amount)
        );
    }


    private Actor createCoinsRow() {
        priceLabel = new Label("", assets.getSkin(), "small");
        priceLabel.setName("coinsLabel");
        // Uses the same test as getPrice, so the icon always matches the currency the price is
        // read from.
        CoinDisplayFactory.CoinType coinType = offer.hasGoldPrice()
                ? CoinDisplayFactory.CoinType.GOLD
                : CoinDisplayFactory.CoinType.SHOP_COINS;

        return CoinDisplayFactory.withCoinIcon(priceLabel, assets, coinType);
    }


    private Actor createResourceRow() {
        LocalizedStrings strings = new LocalizedStrings(assets, "AcceptMarketOffer");
        Skin skin = assets.getSkin();
        Table table = new Table();
        table.setName("resourceTable");

        table.add(new Label(strings.get("playerResource"), skin, "small"))
                .row();

        table.add(createResourceValue());

        return table;
    }

    protected abstract Actor createResourceValue();

    // Only one request may be pending at a time.
    private void tryAccept() {
        if (game.getMarket().getPendingRequest() == null) {
            validateAndAccept();
        } else {
            LocalizedStrings strings = new LocalizedStrings(assets, "Status");
            game.showNotification(new Notification(strings.get("notPossible"), Notification.NotificationType.ERROR));
        }
    }

    /**
     * Checks run in order and stop at the first failure, leaving the panel open with nothing sent.
     */
    private void validateAndAccept() {
        if (!isAmountValid(getAmount()))
            return;

        if (!hasEnoughCoins(getAmount()))
            return;

        sendPurchase();
        // Closing comes after sendPurchase, so the pending request is already recorded when the
        // panel hides.
        windows.close(this);
    }

    protected abstract boolean isAmountValid(int v);

    protected abstract boolean hasEnoughCoins(int v);


    private Actor createItemRow() {
        LocalizedStrings strings = new LocalizedStrings(assets, "AcceptMarketOffer");
        Skin skin = assets.getSkin();

        ItemWidgetOptions stackOptions = new ItemWidgetOptions()
                .setShowCount(true)
                .setShowCount(true)
                .setShowBadge(true);

        // The item's count is replaced with the offer amount, so the widget shows the whole
        // offered quantity rather than the item's own count.
        Stack itemStack = ItemStackFactory.createItemStack(
                offer.getItem()
                    .toBuilder()
                    .setCount(offer.getAmount())
                    .build(),
                preferences,
                assets,
                context,
                stackOptions
        );

        Label label = ActorTint.tintIvory(
                ActorWrapper.wrap(
                        new Label(
                                strings.get("itemInBank"),
                                skin,
                                "small"
                        )
                )
        );

        Table table = new Table();
        table.setName("itemTable");
        table.add(itemStack).row();

        table.add(label)
                .prefWidth(302)
                .row();
        return table;
    }

    private Actor createCoinRow() {
        LocalizedStrings strings = new LocalizedStrings(assets, "AcceptMarketOffer");
        Skin skin = assets.getSkin();

        Label label =
                ActorTint.tintIvory(
                        ActorWrapper.wrap(
                                new Label(
                                        strings.get("transferableCoins"),
                                        skin,
                                        "small"
                                )
                        )
                );

        Table table = new Table();
        table.setName("shopCoinsTable");
        table.add(
                new Image(skin.getRegion("icon_kakele_coins"))
        ).row();

        table.add(label)
                .prefWidth(302)
                .row();
        return table;
    }

    /**
     * Per-unit price; updatePriceLabel multiplies it by the chosen amount for the total.
     */
    private long getPrice() {
        return offer.hasGoldPrice() ? offer.getGoldPrice() : offer.getCoinPrice();
    }

    private void askConfirmation() {
        LocalizedStrings strings = new LocalizedStrings(assets, "AcceptMarketOffer");

        String message = strings.get("areYouSure");
        // tryAccept is bound as the popup callback, so the pending check and validation run when
        // the user confirms, not when the popup opens.
        AcceptOfferDialog dialog = this;

        confirmPopup = ConfirmDialogs.replaceConfirmText(
                confirmPopup,
                stage,
                assets,
                message,
                dialog::tryAccept
        );
    }

    // Entered amount, clamped between 1 and the offered amount; invalid input counts as 1.
    protected int getAmount() {
        int amount = 1;

        try {
            amount = Integer.parseInt(amountField.getText());
        } catch (NumberFormatException ignored) {
        }

        // Examples with an offer of 50: "abc" gives 1, "0" gives 1, "-5" gives 1, "30" gives 30,
        // "9999" gives 50.
        return Math.min(Math.max(1, amount), offer.getAmount());
    }

    protected void updatePriceLabel() {
        LocalizedStrings strings = new LocalizedStrings(assets, "AcceptMarketOffer");

        int amount = getAmount();
        long price = getPrice();

        // amount * price is computed in long because price is long; for amount 3 at 250 each the
        // total shown is 750.
        priceLabel.setText(
                Formatter.format(
                        strings.get("price"),
                        Formatter.formatNumber(amount),
                        Formatter.formatNumber(price),
                        Formatter.formatNumber(amount * price)
                )
        );
    }

    @Override
    protected void onHide() {
        // Hides any open confirmation so it cannot trigger a purchase after the panel is gone.
        if (confirmPopup != null) {
            confirmPopup.hide();
        }
    }


    @Override
    protected Actor createContent() {
        LocalizedStrings strings = new LocalizedStrings(assets, "AcceptMarketOffer");
        Skin skin = assets.getSkin();

        String amountText = Formatter.format(strings.get("amount"), offer.getAmount());
        Actor amountLabel = new Label(amountText, skin, "small");
        amountLabel.setName("amountLabel");

        // Four characters cap typed values at 9999 before getAmount clamps them to the offer
        // amount.
        amountField = TextFieldFactory.createNumberField(1L, assets);
        amountField.setName("countTextField");
        amountField.setMaxLength(4);

        Actor confirmButton = ButtonFactory.makeBigButton(strings.get("confirm"), skin);
        confirmButton.setName("confirmOfferButton");

        Table table = new Table();
        table.add(createHeaderLabel()).row();

        // Coin offers show the coin icon and transferable text; other offers show the item stack.
        Actor itemRow = offer.getCoinOffer() ?
                createCoinRow() :
                createItemRow();

        table.add(itemRow).row();
        table.add(createResourceRow()).padTop(4).row();

        table.add(new Separator(skin)).growX().pad(10).row();

        table.add(amountLabel).row();
        table.add(amountField).prefWidth(302).row();
        // createCoinsRow creates priceLabel, so updatePriceLabel must not run before this row is
        // built.
        table.add(createCoinsRow()).padTop(4).row();

        table.add(confirmButton)
                .padTop(4)
                .row();

        // Recomputes the price on every edit, so the label follows the clamped amount as the user
        // types.
        amountField.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                updatePriceLabel();
            }
        });

        confirmButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                askConfirmation();
            }
        });

        // Fills the label once for the default amount of 1, since no change event has fired yet.
        updatePriceLabel();

        return table;
    }

    @Override
    protected String getTitle() {
        // Title text comes from the same AcceptMarketOffer string group as the rest of the panel.
        return new LocalizedStrings(assets, "AcceptMarketOffer").get("title");
    }

    @Override
    public Image getIcon() {
        return new Image(assets.getSkin().getRegion("icon_market"));
    }


    protected abstract Label createHeaderLabel();
}
