/*
 * Rejects a coin purchase with an error notification when no shop is available or the player is
 * below level 10, and otherwise sends a default action request through ActionGuards. The two
 * balances shown by the base dialog are read straight from the player's wallet.
 */
package app.battle;

import app.model.Notification;
import app.util.Formatter;
import app.util.LocalizedStrings;
import advertising.AdManager;
import app.proto.ShopProto.ActionRequest;
import app.ui.ActionGuards;
import app.ui.NoCoinsDialogBase;
import app.world.GameWorld;
import app.assets.Assets;

/**
 * Starts buying coins once shop support and the player's level have been checked.
 */
public class BuyCoinsAction extends NoCoinsDialogBase {
    private final GameWorld player;
    private final AdManager shop;

    public BuyCoinsAction(Assets assetProvider, StageProvider stageProvider, GameWorld regionData,
            AdManager billing) {
        super(assetProvider, stageProvider);
        player = regionData;
        shop = billing;
    }

    @Override
    protected boolean hasStageBackground() {
        return true;
    }

    @Override
    protected void onBuy() {
        if (shop == null) {
            String message = new LocalizedStrings(assets, "Status").get("cannotBuyCoinsNoShopSupport");
            player.showNotification(new Notification(message, Notification.NotificationType.ERROR));
            return;
        }
        if (player.getPlayer().getLevel() < 10) {
            String template = new LocalizedStrings(assets, "Status").get("cannotBuyCoinsLevelTooLowTemplate");
            // The template gets the required level as its only argument, so a player at level 7
            // sees the message filled in with 10.
            String message = Formatter.format(template, 10);
            player.showNotification(new Notification(message, Notification.NotificationType.ERROR));
            return;
        }
        // The request carries only the default action type and no other field.
        ActionRequest request = ActionRequest.newBuilder().setActionType(ActionRequest.ActionType.getDefaultInstance()).build();
        ActionGuards.performIfAllowed(request, player, assets);
    }

    @Override
    protected long getCoins() {
        return player.getWallet().getShopCoins();
    }

    @Override
    protected long getTransferableCoins() {
        return player.getWallet().getTransferableCoins();
    }
}
