/*
 * Shows a small coins-shop message dialog unless it is suppressed. show returns false without
 * building anything when an ad manager exists and at least one character on the account is level
 * 10 or higher. Otherwise it builds the dialog from the "ShopCoinsDialog" strings, shows it on the
 * stage and returns true.
 */
package app.core;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import app.util.LocalizedStrings;

import advertising.AdManager;

import app.session.AccountSession;

import app.assets.Assets;

import app.proto.PaymentTypeInfo.CharacterInfo;

import app.client.ActorTint;
import app.client.CoinMath;

import app.ui3.AppDialog;
import app.ui3.ButtonFactory;

public class CoinsShopDialog {

    private final Assets session;
    private final AccountSession settings;
    private final AdManager adManager;
    private final Stage stage;

    public CoinsShopDialog(final Assets session, final AccountSession settings,
            final AdManager adManager, final Stage stage) {
        this.session = session;
        this.settings = settings;
        this.adManager = adManager;
        this.stage = stage;
    }

    /**
     * Levels come from each character's experience through CoinMath.levelOf; the loop stops at the
     * first character at level 10 or above, and an empty character list gives false.
     */
    private boolean hasHighLevelItems() {
        for (final CharacterInfo character : settings.getCharacters()) {
            if (CoinMath.levelOf(character.getExperience()) >= 10) {
                return true;
            }
        }
        return false;
    }

    public boolean show() {
        final boolean hasAdapter = adManager != null;
        // Suppression needs both conditions, so with no ad manager the dialog always shows,
        // whatever the levels.
        if (hasHighLevelItems() && hasAdapter) {
            return false;
        }

        final LocalizedStrings strings = new LocalizedStrings(session, "ShopCoinsDialog");
        final Skin skin = session.getSkin();
        // The message key depends only on the ad manager: with one, the dialog is reached only
        // when no character is level 10 or higher, and it says "cantBuy"; without one it says
        // "comingSoon".
        final String caption = hasAdapter ? "cantBuy" : "comingSoon";
        final AppDialog dialog = new AppDialog(strings.get("title"), skin);
        dialog.setName("shopCoinsDialog");
        dialog.text(ActorTint.tintWine(new Label(strings.get(caption), skin, "small")));
        dialog.button(ButtonFactory.makeBigButton(strings.get("close"), skin));
        dialog.show(stage);
        return true;
    }

}
