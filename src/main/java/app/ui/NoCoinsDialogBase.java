/*
 * Checks whether the player has enough coins for a purchase. If not, it shows a dialog with the
 * amount needed, the player's balances and a button to buy coins. Subclasses supply the coin
 * balances, the buy action and whether the stage already has a background. Both public checks go
 * through checkAffordable, which opens the dialog as a side effect before returning false. Each
 * new dialog hides the previous one, and hideDialog closes the current one.
 */
package app.ui;

import app.assets.Assets;
import app.skin.DefaultSkinStyle;
import app.ui3.ActionClickListener;
import app.ui3.ActionHelper;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.Separator;
import app.client.ActorTint;
import app.widgets.ActorWrapper;
import app.util.Formatter;
import app.util.LocalizedStrings;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public abstract class NoCoinsDialogBase {
    protected final Assets assets;
    protected final StageProvider stageProvider;
    /**
     * Holds the most recently shown dialog so that a later call can hide it.
     */
    private AppDialog coinsDialog;

    protected NoCoinsDialogBase(Assets assets, StageProvider stageProvider) {
        this.assets = assets;
        this.stageProvider = stageProvider;
    }

    private void showNoCoinsDialog(long minRequiredCoins, boolean minRequiredTransferableCoins) {
        hideDialog();

        LocalizedStrings strings = new LocalizedStrings(assets, "NoShopCoinsDialog");
        Skin skin = assets.getSkin();
        // With a stage background, the dialog uses a semi-transparent style and is not modal.
        // Otherwise it uses the default style and is modal.
        coinsDialog = new AppDialog(strings.get("title"), skin, hasStageBackground() ? "semiTransparentNoStageBackground" : "default");
        coinsDialog.setName("noShopCoinsDialog");
        coinsDialog.setModal(!hasStageBackground());

        // The transferable text is inserted only when the requirement must be met from coins
        // alone. Otherwise an empty string fills that slot in the template.
        String transferableString = minRequiredTransferableCoins ? strings.get("transferable") : "";
        String text = Formatter.format(strings.get("noCoinsTemplate"), Formatter.formatNumber(minRequiredCoins), transferableString);

        Label label = new Label(text, skin, "small");
        label.setName("noCoinsLabel");
        Image coinsIcon = new Image(assets.getSkin().getRegion("icon_kakele_coins"));

        // The summary line shows the combined total together with the getCoins balance on its own.
        long totalCoins = getCoins() + getTransferableCoins();
        String coinsText = Formatter.format(strings.get("coinsTemplate"), Formatter.formatNumber(totalCoins), Formatter.formatNumber(getCoins()));
        Label coinsLabel = new Label(coinsText, skin, "small");
        coinsLabel.setName("coinsLabel");
        Table coinsTable = new Table();
        coinsTable.add(coinsIcon).padRight(4);
        coinsTable.add(coinsLabel);

        Actor cancelBtn = ButtonFactory.makeBigSecondaryButton(strings.get("close"), skin);
        cancelBtn.setName("closeButton");
        Actor buyBtn = ButtonFactory.makeBigSensitiveButton(strings.get("buyCoins"), skin);
        buyBtn.setName("buyCoinsButton");

        Table table = coinsDialog.getContentTable();
        table.add(ActorWrapper.wrap((Label) ActorTint.tintWine(label))).prefWidth(302.0f).row();
        table.add(new Separator(skin)).pad(10).growX().row();
        table.add(new Label(strings.get("youHave"), skin, "small")).row();
        table.add(coinsTable).padTop(4).row();
        table.add(buyBtn).padTop(4).row();
        table.add(cancelBtn).padTop(4).row();

        cancelBtn.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                coinsDialog.hide();
            }
        });

        // The dialog is hidden before onBuy runs, so the subclass action starts with it closed.
        buyBtn.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                coinsDialog.hide();
                onBuy();
            }
        });

        // The stage is fetched from the provider when the dialog is shown, not when this object is
        // built.
        Stage stage = stageProvider.getStage();
        coinsDialog.show(stage);

        // After the dialog is shown, the requirement label shakes and a sound plays.
        label.addAction(ActionHelper.shake(0.5f, 4, 5.0f));
        skin.get(DefaultSkinStyle.class).playSound("no_shop_coins");
    }

    /**
     * Example with 50 coins, 30 transferable and 70 required: the total check passes (80), but the
     * coins-only check fails (50), so it shows the dialog and returns false.
     */
    private boolean checkAffordable(long minRequiredCoins, boolean minRequiredTransferableCoins) {
        boolean notEnoughMinimumCoins = minRequiredTransferableCoins && getCoins() < minRequiredCoins;
        boolean notEnoughTotalCoins = !minRequiredTransferableCoins && getCoins() + getTransferableCoins() < minRequiredCoins;

        if (notEnoughMinimumCoins || notEnoughTotalCoins) {
            showNoCoinsDialog(minRequiredCoins, minRequiredTransferableCoins);
            return false;
        }
        return true;
    }

    public void hideDialog() {
        if (coinsDialog != null) {
            coinsDialog.hide();
        }
    }

    /**
     * Compares the requirement with getCoins plus getTransferableCoins.
     */
    public boolean canAffordCoins(long targetCoins) {
        return checkAffordable(targetCoins, false);
    }

    /**
     * Compares the requirement with getCoins alone.
     */
    public boolean canAffordWithTransfer(long targetCoins) {
        return checkAffordable(targetCoins, true);
    }

    protected abstract long getCoins();
    protected abstract long getTransferableCoins();
    protected abstract void onBuy();

    protected abstract boolean hasStageBackground();

    public interface StageProvider {
        Stage getStage();
    }
}
