/*
 * Maps a screen class to a newly constructed instance, handing every constructor the same assets,
 * stage configuration and screen context. The single static method compares the requested class
 * with each supported screen in turn and returns on the first exact match. A class that matches
 * none ends in an IllegalStateException. Nothing is cached, so each call yields a new screen
 * object, and callers that want to reuse a screen must keep the returned reference themselves.
 */
package app.ui;

import app.screens.AccountCreationScreen;
import app.screens.AccountRecoveryScreen;
import app.screens.AddAdminEntryScreen;
import app.screens.AddPremiumPromotionScreen;
import app.screens.AdminMenuPage;
import app.screens.AccountActionsPanel;
import app.screens.AnnouncementDialog;
import app.screens.BaseScreen;
import app.screens.BuySubscriptionScreen;
import app.screens.BronzePremiumPurchaseScreen;
import app.screens.ChangeEmailScreen;
import app.screens.ChangeNameScreen;
import app.screens.ChangePasswordScreen;
import app.screens.ChangeServersScreen;
import app.screens.CharacterListScreen;
import app.screens.CharacterMarketBidsScreen;
import app.screens.CharacterMarketDetailsScreen;
import app.screens.CharacterMarketScreen;
import app.screens.ClaimCouponScreen;
import app.screens.ClaimPremiumPrizeScreen;
import app.screens.CoinsHistoryScreen;
import app.screens.CompleteRegistrationScreen;
import app.screens.ConnectScreen;
import app.screens.ConvertShopCoinsScreen;
import app.screens.CreateCharacterDialog;
import app.screens.CreateCouponsScreen;
import app.screens.CreditPublisherScreen;
import app.screens.CreditsScreen;
import app.screens.DefaultPremiumOffer;
import app.screens.DeathScreen;
import app.screens.DeleteAccountScreen;
import app.screens.DeleteCharacterPanel;
import app.screens.DiagnosePaymentPanel;
import app.screens.DiscordScreen;
import app.screens.EntranceScreen;
import app.screens.FollowSocialMediaScreen;
import app.screens.GameScreen;
import app.screens.GlobalWarScreen;
import app.screens.GoldPremiumOffer;
import app.screens.HotkeyImportScreen;
import app.screens.JoinCommunityScreen;
import app.screens.LanguageScreen;
import app.screens.LoadingScreen;
import app.screens.LoginScreen;
import app.screens.MoreScreen;
import app.screens.MultiClientScreen;
import app.screens.NewAccountScreen;
import app.screens.NewCharacterScreen;
import app.screens.NewPaymentScreen;
import app.screens.OneTimePasswordScreen;
import app.screens.OptionsScreen;
import app.screens.PaymentDetailScreen;
import app.screens.PaymentsScreen;
import app.screens.PlayerAdminPanel;
import app.screens.RecoveryCodeScreen;
import app.screens.ReferralsScreen;
import app.screens.ReviewScreen;
import app.screens.ScreenContext;
import app.screens.SellCharacterScreen;
import app.screens.ServerListScreen;
import app.screens.StatusScreen;
import app.screens.TermsScreen;
import app.screens.TwitchAccountScreen;
import app.screens.UndeleteCharacterScreen;
import app.screens.WatchScreen;
import app.screens.GameSessionScreen;
import app.screens.WelcomeScreen;
import app.screens.WorldLoginScreen;
import app.assets.Assets;
import app.stages.StageConfig;

/**
 * Turns a screen class into a new instance of that class. Every screen here is built with the same
 * three arguments. Each listed class must therefore keep a public constructor taking (Assets,
 * StageConfig, ScreenContext), since this class sits in a different package. If one screen
 * changes that signature, its line here stops compiling.
 */
public class GearFactory {

    /**
     * Matching uses == on Class objects, so only the exact listed class is found. A subclass of a
     * listed screen matches nothing and reaches the exception. Each check tests a different class,
     * so the order of the lines changes only how many comparisons run before a hit, never which
     * screen is built.
     */
    public static BaseScreen createGear(Class<? extends BaseScreen> type, Assets assets, StageConfig constants, ScreenContext stateManager) {

        // Every constructed class must be a BaseScreen subtype for its return to compile.
        // Supporting another screen takes its import plus one more line of the same shape in this
        // chain.
        if (type == LoadingScreen.class) return new LoadingScreen(assets, constants, stateManager);
        if (type == EntranceScreen.class) return new EntranceScreen(assets, constants, stateManager);
        if (type == TermsScreen.class) return new TermsScreen(assets, constants, stateManager);
        if (type == MoreScreen.class) return new MoreScreen(assets, constants, stateManager);
        if (type == OptionsScreen.class) return new OptionsScreen(assets, constants, stateManager);
        if (type == NewAccountScreen.class) return new NewAccountScreen(assets, constants, stateManager);
        if (type == LoginScreen.class) return new LoginScreen(assets, constants, stateManager);
        if (type == AccountCreationScreen.class) return new AccountCreationScreen(assets, constants, stateManager);
        if (type == NewCharacterScreen.class) return new NewCharacterScreen(assets, constants, stateManager);
        if (type == CharacterListScreen.class) return new CharacterListScreen(assets, constants, stateManager);
        if (type == ChangePasswordScreen.class) return new ChangePasswordScreen(assets, constants, stateManager);
        if (type == ChangeEmailScreen.class) return new ChangeEmailScreen(assets, constants, stateManager);
        if (type == AccountRecoveryScreen.class) return new AccountRecoveryScreen(assets, constants, stateManager);
        if (type == RecoveryCodeScreen.class) return new RecoveryCodeScreen(assets, constants, stateManager);
        if (type == WorldLoginScreen.class) return new WorldLoginScreen(assets, constants, stateManager);
        if (type == WelcomeScreen.class) return new WelcomeScreen(assets, constants, stateManager);
        // Only the GameScreen class itself matches here; GameSessionScreen is a separate class and
        // is matched only by its own line further down.
        if (type == GameScreen.class) return new GameScreen(assets, constants, stateManager);
        if (type == ConnectScreen.class) return new ConnectScreen(assets, constants, stateManager);
        if (type == ServerListScreen.class) return new ServerListScreen(assets, constants, stateManager);
        if (type == ChangeServersScreen.class) return new ChangeServersScreen(assets, constants, stateManager);
        if (type == DeathScreen.class) return new DeathScreen(assets, constants, stateManager);
        if (type == PaymentsScreen.class) return new PaymentsScreen(assets, constants, stateManager);
        if (type == PaymentDetailScreen.class) return new PaymentDetailScreen(assets, constants, stateManager);
        if (type == NewPaymentScreen.class) return new NewPaymentScreen(assets, constants, stateManager);
        if (type == ChangeNameScreen.class) return new ChangeNameScreen(assets, constants, stateManager);
        if (type == ReviewScreen.class) return new ReviewScreen(assets, constants, stateManager);
        if (type == ReferralsScreen.class) return new ReferralsScreen(assets, constants, stateManager);
        if (type == AdminMenuPage.class) return new AdminMenuPage(assets, constants, stateManager);
        if (type == LanguageScreen.class) return new LanguageScreen(assets, constants, stateManager);
        if (type == AddAdminEntryScreen.class) return new AddAdminEntryScreen(assets, constants, stateManager);
        if (type == DeleteCharacterPanel.class) return new DeleteCharacterPanel(assets, constants, stateManager);
        if (type == UndeleteCharacterScreen.class) return new UndeleteCharacterScreen(assets, constants, stateManager);
        if (type == JoinCommunityScreen.class) return new JoinCommunityScreen(assets, constants, stateManager);
        if (type == MultiClientScreen.class) return new MultiClientScreen(assets, constants, stateManager);
        if (type == AccountActionsPanel.class) return new AccountActionsPanel(assets, constants, stateManager);
        if (type == SellCharacterScreen.class) return new SellCharacterScreen(assets, constants, stateManager);
        if (type == CharacterMarketScreen.class) return new CharacterMarketScreen(assets, constants, stateManager);
        if (type == CharacterMarketDetailsScreen.class) return new CharacterMarketDetailsScreen(assets, constants, stateManager);
        if (type == CharacterMarketBidsScreen.class) return new CharacterMarketBidsScreen(assets, constants, stateManager);
        if (type == AnnouncementDialog.class) return new AnnouncementDialog(assets, constants, stateManager);
        if (type == OneTimePasswordScreen.class) return new OneTimePasswordScreen(assets, constants, stateManager);
        if (type == WatchScreen.class) return new WatchScreen(assets, constants, stateManager);
        if (type == StatusScreen.class) return new StatusScreen(assets, constants, stateManager);
        // Reached only when the exact GameSessionScreen class is passed; a GameScreen request has
        // already returned above.
        if (type == GameSessionScreen.class) return new GameSessionScreen(assets, constants, stateManager);
        if (type == CreateCouponsScreen.class) return new CreateCouponsScreen(assets, constants, stateManager);
        if (type == ClaimCouponScreen.class) return new ClaimCouponScreen(assets, constants, stateManager);
        if (type == CreateCharacterDialog.class) return new CreateCharacterDialog(assets, constants, stateManager);
        if (type == CompleteRegistrationScreen.class) return new CompleteRegistrationScreen(assets, constants, stateManager);
        if (type == DeleteAccountScreen.class) return new DeleteAccountScreen(assets, constants, stateManager);
        if (type == HotkeyImportScreen.class) return new HotkeyImportScreen(assets, constants, stateManager);
        if (type == PlayerAdminPanel.class) return new PlayerAdminPanel(assets, constants, stateManager);
        if (type == TwitchAccountScreen.class) return new TwitchAccountScreen(assets, constants, stateManager);
        if (type == DiscordScreen.class) return new DiscordScreen(assets, constants, stateManager);
        if (type == ConvertShopCoinsScreen.class) return new ConvertShopCoinsScreen(assets, constants, stateManager);
        if (type == DiagnosePaymentPanel.class) return new DiagnosePaymentPanel(assets, constants, stateManager);
        if (type == CreditPublisherScreen.class) return new CreditPublisherScreen(assets, constants, stateManager);
        if (type == GlobalWarScreen.class) return new GlobalWarScreen(assets, constants, stateManager);
        if (type == CoinsHistoryScreen.class) return new CoinsHistoryScreen(assets, constants, stateManager);
        if (type == BuySubscriptionScreen.class) return new BuySubscriptionScreen(assets, constants, stateManager);
        // The three premium offer classes are built exactly like the other screens, with nothing
        // beyond the shared three arguments.
        if (type == DefaultPremiumOffer.class) return new DefaultPremiumOffer(assets, constants, stateManager);
        if (type == BronzePremiumPurchaseScreen.class) return new BronzePremiumPurchaseScreen(assets, constants, stateManager);
        if (type == GoldPremiumOffer.class) return new GoldPremiumOffer(assets, constants, stateManager);
        if (type == ClaimPremiumPrizeScreen.class) return new ClaimPremiumPrizeScreen(assets, constants, stateManager);
        if (type == CreditsScreen.class) return new CreditsScreen(assets, constants, stateManager);
        if (type == FollowSocialMediaScreen.class) return new FollowSocialMediaScreen(assets, constants, stateManager);
        if (type == AddPremiumPromotionScreen.class) return new AddPremiumPromotionScreen(assets, constants, stateManager);

        // Reached for any class without a line above. A null type also fails every comparison and
        // then throws a NullPointerException from toString() instead of this exception.
        throw new IllegalStateException("Unknown gear: " + type.toString());
    }
}
