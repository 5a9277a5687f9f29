/*
 * Connects the no-coins dialog to the account session. Balances come from the session wallet, and
 * buying first tries the coins shop dialog, falling back to a redirect to PaymentsScreen through
 * the supplied ScreenRedirect.
 */
package app.screens;

import app.session.AccountSession;

import advertising.AdManager;

import app.core.CoinsShopDialog;
import app.ui.NoCoinsDialogBase;

import app.assets.Assets;

public class StartupCheckTask extends NoCoinsDialogBase {

    private final AccountSession session;
    private final AdManager settings;
    private final ScreenRedirect redirect;

    public StartupCheckTask(Assets assets, NoCoinsDialogBase.StageProvider stageProvider, AccountSession session, AdManager settings, ScreenRedirect redirect) {
        super(assets, stageProvider);
        this.session = session;
        this.settings = settings;
        this.redirect = redirect;
    }

    /**
     * Callback that lets the owner switch screens; this class only invokes it with PaymentsScreen.
     */
    public interface ScreenRedirect {
        void onRedirect(Class<? extends BaseScreen> nextScreen);
    }

    @Override
    protected void onBuy() {
        // Redirects only when show() returns false; a true result leaves the current screen in
        // place.
        if (!new CoinsShopDialog(assets, session, settings, stageProvider.getStage()).show()) {
            redirect.onRedirect(PaymentsScreen.class);
        }
    }

    @Override
    protected long getTransferableCoins() {
        return session.getWallet().getTransferableCoins();
    }

    @Override
    protected long getCoins() {
        return session.getWallet().getCoins();
    }

    @Override
    protected boolean hasStageBackground() {
        return false;
    }
}
