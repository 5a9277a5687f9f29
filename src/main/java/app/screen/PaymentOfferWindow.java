/*
 * Builds a panel with a wrapped offer text and one big buy button for the StoreProduct given to
 * the constructor. Clicking the button disables it and calls the product's resolve. createContent
 * creates the button and refresh reads it, so refresh does nothing until the content is built.
 */
package app.screen;

import app.context.GameContext;
import app.panel.BasePanel;
import app.payment.StoreProduct;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.util.LocalizedStrings;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * The payment offer that PaymentOfferTrigger opens: a short text and a button that gets the store's
 * purchase of the product ready.
 */
public class PaymentOfferWindow extends BasePanel {

    private final StoreProduct product;
    /**
     * Null until createContent runs, which is why refresh checks it before use.
     */
    private ActionButton buyButton;

    public PaymentOfferWindow(GameContext context, StoreProduct product) {
        super(context);
        this.product = product;
    }

    @Override
    protected String getTitle() {
        return new LocalizedStrings(assets, "PaymentOffer").get("title");
    }

    @Override
    public Image getIcon() {
        return new Image(assets.getSkin().getRegion("icon_shop"));
    }

    @Override
    protected Actor createContent() {
        LocalizedStrings strings = new LocalizedStrings(assets, "PaymentOffer");
        Table table = new Table();
        Label text = new Label(strings.get("text"), assets.getSkin(), "small");
        text.setWrap(true);
        // A wrapped label needs a set width to wrap at; 300 gives it that width.
        table.add(text).width(300f).padBottom(8f).row();
        buyButton = ButtonFactory.makeBigButton(strings.get("buy"), assets.getSkin());
        buyButton.setName("buyButton");
        buyButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // Disabled before resolve is called, so the button looks unavailable from the
                // first click on.
                buyButton.setDisabled(true);
                product.resolve(new StoreProduct.Listener() {
                });
            }
        });
        table.add(buyButton);
        return table;
    }

    /**
     * The offer lasts while the player stays in a protection zone; outside it the buy button rests.
     */
    public void refresh() {
        // The effects map is looked up by combat kind; with no protection zone entry the button is
        // disabled.
        if (buyButton != null && !game.getEffects().containsKey(
                app.combat.CombatModel.CombatInfo.CombatKind.PROTECTION_ZONE)) {
            buyButton.setDisabled(true);
        }
    }
}
