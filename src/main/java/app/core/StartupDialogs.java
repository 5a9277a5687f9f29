/*
 * Decides at startup which account and client notices to show, and presents them one at a time.
 * showStartupDialogs checks each condition against the account session, stored settings, server
 * status and clock. For each condition that holds, it calls a builder that creates the dialog
 * right away and enqueues a small task that later puts the dialog on the stage. Every close
 * handler hides its dialog and calls showNext on the same queue, so dialogs appear in the order
 * they were enqueued, each after the previous one closes. Action buttons either switch screens
 * through the Navigator callback or open an external page.
 */
package app.core;

import app.session.AccountSession;
import advertising.AdManager;
import app.analytics.Analytics;
import app.net.ApiClient;
import app.assets.Assets;
import app.client.ActorTint;
import app.client.CoinMath;
import app.util.DateFormatter;
import app.client.FeatureFlags;
import app.client.GameSettings;
import app.client.ProtoTypeLabelLoader;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import app.assets.AssetCatalog;
import app.widgets.ActorWrapper;
import app.widgets.ScrollPanel;
import app.data.GameData;
import java.util.concurrent.TimeUnit;
import app.proto.PaymentTypeInfo;
import app.proto.AnnouncementProto;
import app.proto.Premium;
import app.proto.ModerationPackets;
import app.screens.BaseScreen;
import app.screens.ClaimPremiumPrizeScreen;
import app.screens.DeleteAccountScreen;
import app.screens.DiscordScreen;
import app.screens.OneTimePasswordScreen;
import app.screens.PaymentsScreen;
import app.screens.ReferralsScreen;
import app.util.AdminResponseText;
import app.util.Clock;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.util.Platform;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ChainedHorizontalGroup;
import app.ui3.RegionImage;

public class StartupDialogs {

    /**
     * Callback through which any dialog action that leads elsewhere asks the host to switch to a
     * given screen type.
     */
    public interface Navigator {
        void navigateTo(Class<? extends BaseScreen> screenType);
    }

    private final Navigator navigator;
    private final Assets assets;
    private final AccountSession account;
    private final ApiClient gameState;
    private final GameSettings preferences;
    private final Stage stage;
    private final GameData services;
    private final Analytics analytics;
    private final AdManager worldStore;
    /**
     * Every time check in this class reads this clock, so deletion countdowns, reminder spacing
     * and premium checks share one source.
     */
    private final Clock clock;

    /**
     * 30 days, or 2,592,000,000 ms: the minimum gap between two rules warnings.
     */
    private static final long LONG_REMINDER_MILLIS = TimeUnit.DAYS.toMillis(30);
    /**
     * 15 days, or 1,296,000,000 ms: the minimum gap between two referrals notices.
     */
    private static final long SHORT_REMINDER_MILLIS = TimeUnit.DAYS.toMillis(15);

    /**
     * Supplies a new Clock and delegates to the full constructor.
     */
    public StartupDialogs(
            Navigator navigator,
            Assets assets,
            AccountSession account,
            ApiClient gameState,
            GameSettings preferences,
            Stage stage,
            GameData services,
            Analytics analytics,
            AdManager worldStore) {
        this(
                navigator,
                assets,
                account,
                gameState,
                preferences,
                stage,
                services,
                analytics,
                worldStore,
                new Clock());
    }

    /**
     * Package-private form that takes the clock, so code in this package can control every time
     * reading made here.
     */
    StartupDialogs(
            Navigator navigator,
            Assets assets,
            AccountSession account,
            ApiClient gameState,
            GameSettings preferences,
            Stage stage,
            GameData services,
            Analytics analytics,
            AdManager worldStore,
            Clock clock) {
        this.navigator = navigator;
        this.assets = assets;
        this.account = account;
        this.gameState = gameState;
        this.preferences = preferences;
        this.stage = stage;
        this.services = services;
        this.analytics = analytics;
        this.worldStore = worldStore;
        this.clock = clock;
    }

    /**
     * Builds the account-deletion notice; showStartupDialogs calls it only when a deletion time is
     * set. The undelete button navigates to the delete-account screen without advancing the queue;
     * only close moves on to the next dialog.
     */
    private void showScheduledForDeletionDialog(ScreenQueue dialogQueue) {
        Skin skin = assets.getSkin();
        LocalizedStrings strings = new LocalizedStrings(assets, "ScheduledForDeletion");
        final AppDialog dialog = new AppDialog(strings.get("title"), skin);
        dialog.setName("scheduledForDeletionDialog");
        Table root = dialog.getContentTable();
        // The remaining time is computed once, when the dialog is built, not when it is shown. For
        // example, a deletion at now plus 90,000 ms gives 90 seconds, which DateFormatter turns
        // into text for the localized deletion string. A past deletion time gives a negative
        // value, and toSeconds truncates toward zero.
        long timeUntilDeletionMillis = account.getDeletionTimeMillis() - clock.now();
        long timeUntilDeletionSeconds = TimeUnit.MILLISECONDS.toSeconds(timeUntilDeletionMillis);
        String timeText = DateFormatter.formatDuration(timeUntilDeletionSeconds, assets);
        String deletionText = strings.get("deletion");
        deletionText = Formatter.format(deletionText, timeText);
        Actor label = ActorWrapper.wrap(new Label(deletionText, skin, "small"));
        Actor undeleteButton = ButtonFactory.makeBigButton(strings.get("undelete"), skin);
        undeleteButton.setName("undeleteButton");
        Actor closeButton = ButtonFactory.makeBigSecondaryButton(strings.get("close"), skin);
        closeButton.setName("closeButton");
        root.add(label).prefWidth(302f).row();
        root.add(undeleteButton).padTop(4f).row();
        root.add(closeButton).padTop(4f);
        undeleteButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                navigator.navigateTo(DeleteAccountScreen.class);
            }
        });
        closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                dialog.hide();
                dialogQueue.showNext();
            }
        });
        // Only the display is deferred; the dialog and its listeners already exist when this task
        // is enqueued.
        dialogQueue.enqueue(() -> {
            showScheduledForDeletion(dialog);
        });
    }

    /**
     * Built only for a staff role without a one-time password; the set-up button opens the
     * one-time password screen without advancing the queue.
     */
    private void showOneTimePasswordDialog(ScreenQueue dialogQueue) {
        Skin skin = assets.getSkin();
        LocalizedStrings strings = new LocalizedStrings(assets, "OneTimePasswordWarning");
        final AppDialog dialog = new AppDialog(strings.get("title"), skin);
        dialog.setName("oneTimePasswordWarningDialog");
        Table root = dialog.getContentTable();
        Label label = ActorTint.tintIvory(ActorWrapper.wrap(new Label(strings.get("label"), skin, "small")));
        Actor setUpButton = ButtonFactory.makeBigButton(strings.get("setUp"), skin);
        setUpButton.setName("setUpButton");
        Actor closeButton = ButtonFactory.makeBigSecondaryButton(strings.get("close"), skin);
        closeButton.setName("oneTimePasswordWarningCloseButton");
        root.add(label).prefWidth(302f).row();
        root.add(setUpButton).padTop(4f).row();
        root.add(closeButton).padTop(4f);
        setUpButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                navigator.navigateTo(OneTimePasswordScreen.class);
            }
        });
        closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                dialog.hide();
                dialogQueue.showNext();
            }
        });
        dialogQueue.enqueue(() -> {
            showOneTimePasswordWarning(dialog);
        });
    }

    /**
     * Built when the settings record a pending payment. The payments button navigates away, while
     * close advances the queue.
     */
    private void showPendingPaymentDialog(ScreenQueue dialogQueue) {
        Skin skin = assets.getSkin();
        LocalizedStrings strings = new LocalizedStrings(assets, "PendingPayment");
        final AppDialog dialog = new AppDialog(strings.get("title"), skin);
        dialog.setName("pendingPaymentDialog");
        Table table = dialog.getContentTable();
        Label label = ActorWrapper.wrap(new Label(strings.get("pending"), skin, "small"));
        Actor navigateButton = ButtonFactory.makeBigButton(strings.get("payments"), skin);
        navigateButton.setName("paymentsButton");
        Actor closeButton = ButtonFactory.makeBigSecondaryButton(strings.get("close"), skin);
        closeButton.setName("closeButton");
        table.add(label).prefWidth(302f).row();
        table.add(navigateButton).padTop(4f).row();
        table.add(closeButton).padTop(4f);
        navigateButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                navigator.navigateTo(PaymentsScreen.class);
            }
        });
        closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                dialog.hide();
                dialogQueue.showNext();
            }
        });
        dialogQueue.enqueue(() -> {
            showPendingPayment(dialog);
        });
    }

    /**
     * The prize count read here fills the localized label; showStartupDialogs builds this dialog
     * only when that count is above zero.
     */
    private void showPremiumPrizesDialog(ScreenQueue dialogQueue) {
        Skin skin = assets.getSkin();
        LocalizedStrings strings = new LocalizedStrings(assets, "PremiumPrizesToClaim");
        final AppDialog dialog = new AppDialog(strings.get("title"), skin);
        dialog.setName("premiumPrizesToClaimDialog");
        Table table = dialog.getContentTable();
        String labelText = strings.get("label");
        labelText = Formatter.format(labelText, account.getPremiumPrizeCount());
        Label label = ActorWrapper.wrap(ActorTint.tintIvory(new Label(labelText, skin, "small")));
        Actor claimButton = ButtonFactory.makeBigButton(strings.get("claim"), skin);
        claimButton.setName("claimButton");
        Actor closeButton = ButtonFactory.makeBigSecondaryButton(strings.get("close"), skin);
        closeButton.setName("closeButton");
        table.add(label).prefWidth(302f).row();
        table.add(claimButton).padTop(4f).row();
        table.add(closeButton).padTop(4f);
        claimButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                navigator.navigateTo(ClaimPremiumPrizeScreen.class);
            }
        });
        closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                dialog.hide();
                dialogQueue.showNext();
            }
        });
        dialogQueue.enqueue(() -> {
            showPremiumPrizes(dialog);
        });
    }

    /**
     * Unlike the others, this notice is a PremiumPromotion built with the ad manager, and it has
     * no close button set up here. Its listener's onClose advances the queue and openScreen
     * forwards to the navigator, so PremiumPromotion itself decides when closing happens.
     */
    private void showWorldChooserDialog(ScreenQueue dialogQueue) {
        PremiumPromotion.PremiumPromotionListener listener = new PremiumPromotion.PremiumPromotionListener() {
            @Override
            public void onClose() {
                dialogQueue.showNext();
            }

            @Override
            public void openScreen(Class<? extends BaseScreen> screenType) {
                navigator.navigateTo(screenType);
            }
        };
        final PremiumPromotion worldChooser = new PremiumPromotion(assets, account, worldStore, listener);
        // The dialog is built now so the queued task only has to show it.
        worldChooser.buildDialog();
        dialogQueue.enqueue(() -> {
            showWorldChooser(worldChooser);
        });
    }

    private void showLinkDiscordDialog(ScreenQueue dialogQueue) {
        Skin skin = assets.getSkin();
        LocalizedStrings strings = new LocalizedStrings(assets, "LinkDiscord");
        final AppDialog dialog = new AppDialog(strings.get("title"), skin);
        dialog.setName("linkDiscordDialog");
        Table table = dialog.getContentTable();
        Label label = ActorTint.tintIvory(ActorWrapper.wrap(new Label(strings.get("label"), skin, "small")));
        // The badge follows the premium tier: active bronze premium shows the bronze badge, and
        // every other case, including gold, shows the gold badge. The caller builds this dialog
        // only when bronze or gold is active.
        String premiumBadge = PremiumUtil.hasPremiumOfType(account, Premium.Tier.PremiumState.BRONZE, clock)
                ? "bronze_premium"
                : "gold_premium";
        RegionImage premiumBadgeImage = new RegionImage(skin.getRegions(premiumBadge));
        Image discordImage = new Image(assets.get("image/account_actions/discord.png", Texture.class));
        Actor link = ButtonFactory.makeBigButton(strings.get("link"), skin);
        link.setName("linkDiscordButton");
        Actor closeButton = ButtonFactory.makeBigSecondaryButton(strings.get("close"), skin);
        closeButton.setName("linkDiscordCloseButton");
        // The badge and the link icon sit side by side in one row above the link button.
        ChainedHorizontalGroup imageGroup = new ChainedHorizontalGroup()
                .addChild(premiumBadgeImage)
                .addChild(discordImage);
        table.add(label).prefWidth(302f).row();
        table.add(imageGroup)
                .padTop(4f)
                .row();
        table.add(link).padTop(4f).row();
        table.add(closeButton).padTop(4f);
        link.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                navigator.navigateTo(DiscordScreen.class);
            }
        });
        closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                dialog.hide();
                dialogQueue.showNext();
            }
        });
        dialogQueue.enqueue(() -> {
            showLinkDiscord(dialog);
        });
    }

    private void showReferralsInfoDialog(ScreenQueue dialogQueue) {
        // The shown time is saved when the dialog is built, before the user sees it. This restarts
        // the 15-day spacing that shouldShowReferralsInfo checks.
        preferences.setLastReferralsInfoShownMillis(clock.now());
        Skin skin = assets.getSkin();
        LocalizedStrings strings = new LocalizedStrings(assets, "ReferralsInfo");
        final AppDialog dialog = new AppDialog(strings.get("title"), skin);
        dialog.setName("referralsInfoDialog");
        Table root = dialog.getContentTable();
        Label label = ActorTint.tintIvory(ActorWrapper.wrap(new Label(strings.get("label"), skin, "small")));
        RegionImage image = new RegionImage(skin.getRegions("referral"));
        Actor learnMoreButton = ButtonFactory.makeBigButton(strings.get("learnMore"), skin);
        learnMoreButton.setName("learnMoreButton");
        Actor closeButton = ButtonFactory.makeBigSecondaryButton(strings.get("close"), skin);
        closeButton.setName("referralsInfoCloseButton");
        root.add(label).prefWidth(302f).row();
        root.add(image).row();
        root.add(learnMoreButton).row();
        root.add(closeButton).padTop(4f);
        learnMoreButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                navigator.navigateTo(ReferralsScreen.class);
            }
        });
        closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                dialog.hide();
                dialogQueue.showNext();
            }
        });
        dialogQueue.enqueue(() -> {
            showReferralsInfo(dialog);
        });
    }

    private void showRulesWarningDialog(ScreenQueue dialogQueue) {
        // Saving the time here, at build time, restarts the 30-day spacing that
        // shouldShowRulesWarning checks.
        preferences.setLastRulesWarningShownMillis(clock.now());
        Skin skin = assets.getSkin();
        LocalizedStrings strings = new LocalizedStrings(assets, "RulesWarning");
        final AppDialog dialog = new AppDialog(strings.get("title"), skin);
        dialog.setName("rulesWarningDialog");
        Table root = dialog.getContentTable();
        Label label = ActorTint.tintIvory(ActorWrapper.wrap(new Label(strings.get("label"), skin, "small")));
        Actor readButton = ButtonFactory.makeBigButton(strings.get("rules"), skin);
        readButton.setName("rulesButton");
        Actor closeButton = ButtonFactory.makeBigSecondaryButton(strings.get("close"), skin);
        closeButton.setName("rulesWarningCloseButton");
        root.add(label).prefWidth(302f).row();
        root.add(readButton).padTop(4f).row();
        root.add(closeButton).padTop(4f);
        readButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // Opens the terms section of the game's site in the platform browser; the dialog
                // stays open and the queue does not advance.
                Platform.openUrl("https://www.game.example/contact-about#terms");
            }
        });
        closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                dialog.hide();
                dialogQueue.showNext();
            }
        });
        dialogQueue.enqueue(() -> {
            showRulesWarning(dialog);
        });
    }

    /**
     * Built when the server status reports a patch mismatch. The label is tinted wine, and the
     * update button uses the sensitive style and opens the download page instead of switching
     * screens.
     */
    private void showPatchMismatchDialog(ScreenQueue dialogQueue) {
        Skin skin = assets.getSkin();
        LocalizedStrings strings = new LocalizedStrings(assets, "PatchMismatch");
        final AppDialog dialog = new AppDialog(strings.get("title"), skin);
        dialog.setName("mismatchDialog");
        Table root = dialog.getContentTable();
        Label label = ActorTint.tintWine(ActorWrapper.wrap(new Label(strings.get("patchMismatch"), skin, "small")));
        Actor updateButton = ButtonFactory.makeBigSensitiveButton(strings.get("update"), skin);
        updateButton.setName("mismatchUpdateTextButton");
        Actor closeButton = ButtonFactory.makeBigSecondaryButton(strings.get("close"), skin);
        closeButton.setName("mismatchCloseButton");
        root.add(label).prefWidth(302f).row();
        root.add(updateButton).padTop(4f).row();
        root.add(closeButton).padTop(4f);
        updateButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                Platform.openUrl("https://game.example#download");
            }
        });
        closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                dialog.hide();
                dialogQueue.showNext();
            }
        });
        dialogQueue.enqueue(() -> {
            showPatchMismatch(dialog);
        });
    }

    private void showAnnouncementsDialog(
            Array<AnnouncementProto.AnnouncementType> announcements,
            final ScreenQueue dialogQueue) {
        Skin skin = assets.getSkin();
        LocalizedStrings strings = new LocalizedStrings(assets, "Announcements");
        final AppDialog dialog = new AppDialog(strings.get("title"), skin);
        Table root = dialog.getContentTable();
        // Emoji sprites are passed so the announcements table can draw them; the table is also
        // built with the player's language and the shared clock.
        AssetCatalog assetCatalog = services.sprites().getEmojis();
        final Table table = AnnouncementsTable.buildTable(
                announcements,
                preferences.getLanguage(),
                clock,
                assets,
                assetCatalog);
        final ScrollPanel scrollPane = new ScrollPanel(table, skin);
        Actor closeButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
        closeButton.setName("announcementsCloseButton");
        // Larger than the other dialogs (604 by 300 preferred) because the announcements scroll
        // inside this panel.
        root.add(scrollPane)
                .prefWidth(604)
                .prefHeight(300)
                .row();
        root.add(closeButton).padTop(4f);
        closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                dialog.hide();
                dialogQueue.showNext();
            }
        });
        // The table is passed along so it can be re-laid out after the dialog reaches the stage.
        dialogQueue.enqueue(() -> {
            showAnnouncements(dialog, table);
        });
    }

    /**
     * Precondition: account.getWarning() is non-null, which showStartupDialogs checks before
     * calling; a null warning would fail at moderation.getReason().
     */
    private void showWarningReasonDialog(ScreenQueue dialogQueue) {
        Skin skin = assets.getSkin();
        LocalizedStrings strings = new LocalizedStrings(assets, "WarningReason");
        AdminResponseText adminResponseText = new ProtoTypeLabelLoader(assets, "ModerationEntry");
        final AppDialog dialog = new AppDialog(strings.get("title"), skin);
        Table table = dialog.getContentTable();
        ModerationPackets.ModerationEntry moderation = account.getWarning();
        // told once for each players list, not again on each return to the character list
        account.setWarning(null);
        String labelText = strings.get("label");
        // The reason code becomes a label through the ModerationEntry label table, and that label
        // fills the localized text.
        String reason = adminResponseText.getLabel(moderation.getReason());
        labelText = Formatter.format(labelText, reason);
        // Moderator comments are appended after a space only when they are non-empty, so a warning
        // without comments shows only the reason text.
        if (!moderation.getComments().isEmpty()) {
            String comments = strings.get("comments");
            comments = Formatter.format(comments, moderation.getComments());
            labelText = labelText + " " + comments;
        }
        Actor label = ActorWrapper.wrap(new Label(labelText, skin, "small"));
        label.setName("warningReasonLabel");
        Actor closeButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
        closeButton.setName("warningReasonCloseButton");
        table.add(label).prefWidth(302f).row();
        table.add(closeButton).padTop(4f);
        closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                dialog.hide();
                dialogQueue.showNext();
            }
        });
        dialogQueue.enqueue(() -> {
            showWarningReason(dialog);
        });
    }

    /**
     * True only when FeatureFlags.isStaffRole accepts the account's role and no one-time password
     * is set.
     */
    private boolean shouldShowOneTimePasswordWarning() {
        return FeatureFlags.isStaffRole(account.getRole())
                && !account.isOneTimePasswordSet();
    }

    /**
     * Account types 9 and 10 never see the referrals notice. Other accounts see it when they are
     * not already referred, some character reaches 50 in hasRecentPlaytime, and more than 15 days
     * have passed since the stored shown time. For example, last shown 16 days ago passes, while
     * exactly 15 days does not, because the comparison is strict.
     */
    private boolean shouldShowReferralsInfo() {
        if (account.getType() == 9 || account.getType() == 10) {
            return false;
        }

        long lastTimeShownMillis = preferences.getLastReferralsInfoShownMillis();
        return !account.isReferred()
                && hasRecentPlaytime(50)
                && clock.now() - lastTimeShownMillis > SHORT_REMINDER_MILLIS;
    }

    /**
     * Shown when some character reaches 10 in hasRecentPlaytime and more than 30 days have passed
     * since the last recorded showing.
     */
    private boolean shouldShowRulesWarning() {
        long lastTimeShownMillis = preferences.getLastRulesWarningShownMillis();
        return hasRecentPlaytime(10)
                && clock.now() - lastTimeShownMillis > LONG_REMINDER_MILLIS;
    }

    /**
     * Converts each character's play time with CoinMath.toTenMinuteDeltas and returns true at the
     * first character that reaches the threshold. With no characters, or none reaching it, the
     * result is false.
     */
    private boolean hasRecentPlaytime(int minTenMinuteDeltasInPlaytime) {
        for (PaymentTypeInfo.CharacterInfo character : account.getCharacters()) {
            int tenMinuteDeltas = CoinMath.toTenMinuteDeltas(character.getPlayTime());
            if (tenMinuteDeltas >= minTenMinuteDeltasInPlaytime) {
                return true;
            }
        }
        return false;
    }

    /**
     * The order of the checks below is the order the dialogs appear: promotion, deletion, prizes,
     * pending payment, patch mismatch, rules, warning, one-time password, referrals,
     * announcements, link. Builders that save a shown time do so during this pass, even if the
     * user never gets to that dialog.
     */
    public void showStartupDialogs() {
        // Dialogs are queued; closing one shows the next.
        ScreenQueue dialogQueue = new ScreenQueue();
        // The promotion is offered only while the current time is before its end time.
        if (clock.now() < account.getPromotionEndMillis()) {
            showWorldChooserDialog(dialogQueue);
        }
        // A deletion time of zero means no deletion is scheduled.
        if (account.getDeletionTimeMillis() != 0) {
            showScheduledForDeletionDialog(dialogQueue);
        }
        if (account.getPremiumPrizeCount() > 0) {
            showPremiumPrizesDialog(dialogQueue);
        }
        if (preferences.isPendingPayment()) {
            showPendingPaymentDialog(dialogQueue);
        }
        if (gameState.getServerStatus()
                .isPatchMismatch()) {
            showPatchMismatchDialog(dialogQueue);
        }
        if (shouldShowRulesWarning()) {
            showRulesWarningDialog(dialogQueue);
        }
        if (account.getWarning() != null) {
            showWarningReasonDialog(dialogQueue);
        }
        if (shouldShowOneTimePasswordWarning()) {
            showOneTimePasswordDialog(dialogQueue);
        }
        if (shouldShowReferralsInfo()) {
            showReferralsInfoDialog(dialogQueue);
        }
        // Announcements are ranked using the stored preferences; an empty result skips the dialog
        // entirely.
        Array<AnnouncementProto.AnnouncementType> announcementTypes = RankingSorter.sortedByRank(
                account.getAnnouncements(),
                preferences);
        if (!announcementTypes.isEmpty()) {
            showAnnouncementsDialog(announcementTypes, dialogQueue);
        }
        // The link notice needs an active bronze or gold premium and an account with no linked
        // profile.
        if ((PremiumUtil.hasPremiumOfType(account, Premium.Tier.PremiumState.BRONZE, clock)
                || PremiumUtil.hasPremiumOfType(account, Premium.Tier.PremiumState.GOLD, clock))
                && !account.isDiscordLinked()) {
            showLinkDiscordDialog(dialogQueue);
        }
        // Shows the first enqueued dialog; each later one follows from the previous dialog's close
        // handler.
        dialogQueue.showNext();
    }

    /**
     * Each show helper below is the body of one queued task and places its prebuilt dialog on the
     * shared stage.
     */
    private void showScheduledForDeletion(AppDialog dialog) {
        dialog.show(stage);
    }

    private void showPendingPayment(AppDialog dialog) {
        dialog.show(stage);
    }

    private void showPremiumPrizes(AppDialog dialog) {
        dialog.show(stage);
    }

    private void showWorldChooser(PremiumPromotion worldChooser) {
        worldChooser.show(stage);
    }

    private void showLinkDiscord(AppDialog dialog) {
        dialog.show(stage);
    }

    private void showReferralsInfo(AppDialog dialog) {
        dialog.show(stage);
    }

    private void showAnnouncements(final AppDialog dialog, final Table table) {
        dialog.show(stage);
        // The event is logged, with an empty parameter map, each time the announcements dialog
        // actually appears.
        analytics.logEvent("announcement_shown", new ObjectMap<>());
        // Re-layout the announcements once the dialog is on stage.
        Gdx.app.postRunnable(table::invalidateHierarchy);
    }

    private void showWarningReason(AppDialog dialog) {
        dialog.show(stage);
    }

    private void showRulesWarning(AppDialog dialog) {
        dialog.show(stage);
    }

    private void showPatchMismatch(AppDialog dialog) {
        dialog.show(stage);
    }

    private void showOneTimePasswordWarning(AppDialog dialog) {
        dialog.show(stage);
    }
}
