/*
 * Final step of a player trade. It shows both sides' offers, looked up in TradeContext under the
 * trade model's number, with accept and cancel buttons. Accepting first passes both sides through
 * LowValueTransactionDetector, then sends a trade request built from the partner's offer and
 * records it as pending, with only one pending accept allowed. onUpdate closes the window when the
 * partner's incoming offer object is no longer the one captured in createContent, and once that
 * offer is among the accepted offers it swaps the accept button for a waiting label. createContent
 * must run before acceptTrade or onUpdate, because it assigns otherOffer.
 */
package app.screen;

import app.battle.LowValueTransactionDetector;
import app.battle.NumberedText;
import app.battle.RewardBuilder;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.Separator;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.proto.ClientMessage;
import app.proto.TradeMessages;

import app.state.TradeContext;

import app.util.LocalizedStrings;

import app.model.Notification;

import app.context.GameContext;

public class TradeAcceptWindow extends TradeScreen {
    /**
     * Holds the accept button at first and the waiting label after showWaiting.
     */
    private Container<Actor> acceptContainer;
    /**
     * The partner offer captured in createContent. onUpdate compares it by reference with the
     * current incoming offer.
     */
    private TradeMessages.TradeOffer otherOffer;
    /**
     * Makes sure showWaiting swaps the content only once.
     */
    private boolean waitingForOther;
    private final app.assets.Assets resources = assets;
    private final core.EventBus windowManager = windows;

    public TradeAcceptWindow(GameContext gameContext, NumberedText numberedText) {
        super(gameContext, numberedText);
    }

    private void acceptTrade() {
        TradeContext tradeContext = game.getTradeContext();
        long entityId = tradeModel.getNumber();
        TradeMessages.TradeOffer playerSide = tradeContext.getOutgoing().get(entityId);
        LowValueTransactionDetector detector = new LowValueTransactionDetector(resources, game, context);

        // The trade proceeds only when the detector returns true. Each side's gold goes in through
        // setLevel, its coins through setGold, and its inventory items as items.
        boolean acceptTrade = detector.isLowValueTransaction(
                new RewardBuilder()
                        .setLevel(playerSide.getGold())
                        .setGold(playerSide.getCoins())
                        .addItems(playerSide.getInventory().getItemList()),
                new RewardBuilder()
                        .setLevel(otherOffer.getGold())
                        .setGold(otherOffer.getCoins())
                        .addItems(otherOffer.getInventory().getItemList())
        );
        if (!acceptTrade) return;
        // Only one accept may be pending, so a second press before the first is answered shows
        // "notPossible".
        if (tradeContext.getPendingAccept() != null) {
            LocalizedStrings statusStrs = new LocalizedStrings(resources, "Status");
            game.showNotification(new Notification(statusStrs.get("notPossible"), Notification.NotificationType.ERROR));
        } else {
            // The request carries the partner's offer as displayed: its id, inventory, gold and
            // coins, copied field by field.
            TradeMessages.TradeOffer offer = TradeMessages.TradeOffer.newBuilder()
                    .setId(otherOffer.getId())
                    .setInventory(otherOffer.getInventory())
                    .setGold(otherOffer.getGold())
                    .setCoins(otherOffer.getCoins())
                    .build();
            connection.send(ClientMessage.ActionMessage.newBuilder()
                    .setTradeRequest(TradeMessages.TradeRequest.newBuilder().setOffer(offer)).build());
            // Records the accepted offer as pending after sending, which blocks repeated accepts.
            tradeContext.setPendingAccept(otherOffer);
        }
    }

    /**
     * Removes this trade's outgoing entry and its accepted-offer record locally, then closes the
     * window. No message is sent here.
     */
    private void cancelTrade() {
        TradeContext tradeContext = game.getTradeContext();
        tradeContext.getOutgoing().remove(tradeModel.getNumber());
        tradeContext.getAcceptedOffers().remove(otherOffer);
        windowManager.close(this);
    }

    private void showWaiting() {
        Skin skin = resources.getSkin();
        LocalizedStrings strs = new LocalizedStrings(resources, "AcceptTrade");

        Actor waitingLabel = new Label(strs.get("waiting"), skin, "small");
        waitingLabel.setName("waitingLabel");
        acceptContainer.setActor(waitingLabel);

        // The container's content changed from a button to a label, so the layout is redone for
        // the new size.
        relayout();
        waitingForOther = true;
    }

    @Override
    protected Actor createContent() {
        Skin skin = resources.getSkin();
        LocalizedStrings strs = new LocalizedStrings(resources, "AcceptTrade");

        Actor offeredItemsLabel = createOfferedLabel(game.getPlayer().getName());
        offeredItemsLabel.setName("offeredItemsLabel");
        TradeContext tradeContext = game.getTradeContext();
        long entityId = tradeModel.getNumber();
        // Both sides are read under the same trade number. The code expects entries to exist for
        // both sides here.
        TradeMessages.TradeOffer playerSide = tradeContext.getOutgoing().get(entityId);
        otherOffer = tradeContext.getIncoming().get(entityId);
        Actor playerOffersActor = createTradePanel(playerSide.getInventory().getItemList(),
                playerSide.getGold(), playerSide.getCoins(), "playerOffersActor");

        Actor otherOfferedItemsLabel = createOfferedLabel(tradeModel.getText());
        otherOfferedItemsLabel.setName("otherOfferedItemsLabel");
        Actor otherPlayerOffersActor = createTradePanel(otherOffer.getInventory().getItemList(),
                otherOffer.getGold(), otherOffer.getCoins(), "otherPlayerOffersActor");

        acceptContainer = new Container<>();
        Actor acceptTradeButton = ButtonFactory.makeBigButton(strs.get("acceptTrade"), skin);
        acceptTradeButton.setName("acceptTradeButton");
        acceptContainer.setActor(acceptTradeButton);
        Actor cancelTradeButton = ButtonFactory.makeBigDestructiveButton(strs.get("cancel"), skin);
        cancelTradeButton.setName("cancelTradeButton");

        Table table = new Table();
        table.add(offeredItemsLabel).row();
        table.add(playerOffersActor).row();
        table.add(otherOfferedItemsLabel).row();
        table.add(otherPlayerOffersActor).row();
        table.add(new Separator(skin)).expandX().fillX().pad(10).row();
        table.add(acceptContainer).row();
        table.add(cancelTradeButton).padTop(4);

        acceptTradeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                TradeAcceptWindow.this.acceptTrade();
            }
        });
        cancelTradeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                TradeAcceptWindow.this.cancelTrade();
            }
        });
        return table;
    }

    @Override
    protected void onUpdate() {
        // The check is by reference, so any replacement incoming offer closes the window, even one
        // with the same content or a removed one (null).
        super.onUpdate();

        TradeContext tradeContext = game.getTradeContext();
        long entityId = tradeModel.getNumber();
        TradeMessages.TradeOffer offer = tradeContext.getIncoming().get(entityId);

        // Close if the partner's offer changed; otherwise wait once the offer was accepted.
        if (offer != otherOffer) windowManager.close(this);
        else if (tradeContext.getAcceptedOffers().contains(offer) && !waitingForOther) showWaiting();
    }
}
