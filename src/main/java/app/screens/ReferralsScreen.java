/*
 * Shows the player's referral code and the list of referrals fetched from the server, and lets the
 * player claim or remove the selected referral. fillContent shows a wait label and calls
 * requestReferrals. That sends a GetReferrals request and registers a StateTracker watcher whose
 * handler replaces the content with the list or an error. Claim and remove go through a
 * confirmation. They send a request carrying the encrypted login key and the referral id, then
 * open a wait dialog, and the matching response handler fills that dialog with the result. A
 * successful claim credits the session wallet. A removal or the back button reopens this screen so
 * the list is fetched again.
 */
package app.screens;

import app.client.ActorTint;
import app.client.GameSettings;
import app.client.RewardCalculator;
import app.core.StateTracker;
import app.ui.GestureHints;
import app.ui.QuestFilters;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ConfirmDialogs;
import app.ui3.CopyableTextWidget;
import app.ui3.Separator;

import app.session.AccountSession;
import app.session.CoinWallet;

import app.net.ApiClient;

import app.assets.FontSetup;

import app.util.Clock;
import app.util.Formatter;
import app.util.LocalizedStrings;

import app.widgets.ActorWrapper;
import app.widgets.SelectableList;
import app.widgets.ScrollPanel;
import app.widgets.TextraLabels;

import app.data.GameData;

import app.assets.AssetCatalog;

import app.stages.StageConfig;

import app.proto.ReferralProto.ReferralEntry;
import app.proto.ClientMessage;
import app.proto.ServerMessage;

import app.assets.Assets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.github.tommyettinger.textra.Font;
import com.github.tommyettinger.textra.TypingLabel;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;

import ui.details.DetailsRefreshKt;
import ui.details.ReferralDetailsView;

public class ReferralsScreen extends BaseAccountScreen {
    private final ApiClient apiClient;
    private final AccountSession accountStore;
    private final GameSettings settings;
    private final GameData resourceProvider;
    /**
     * Clock handed to RewardCalculator.computeExpiry when a claim extends the premium expiry.
     */
    private final Clock pendingRequests;
    /**
     * Built together with referralItems in showReferralsList: the list row at index i shows
     * referralItems.get(i), so selected indices can be used directly on referralItems.
     */
    private SelectableList<String> referralList;
    private List<ReferralEntry> referralItems;
    private ActionButton claimButton;
    private ActionButton removeButton;
    /**
     * Created anew by each showWaitDialog; showResultDialog writes into it, so it must only run
     * after a wait dialog has been opened.
     */
    private AppDialog referralDialog;

    public ReferralsScreen(Assets assets, StageConfig navigator, ScreenContext context) {
        super(assets, navigator, context);
        this.apiClient = context.getInput().getConnection();
        this.accountStore = context.getStore().get();
        this.settings = context.getRenderer();
        this.resourceProvider = context.getNetwork().get();
        this.pendingRequests = new Clock();
    }

    /**
     * Requires a selected row. The claim button can only be enabled by updateButtonStates while
     * something is selected. The login key is encrypted with the connection's codec and sent as a
     * ByteString. The watcher for CLAIM_REFERRAL routes the server's answer to
     * handleClaimResponse, while the wait dialog stays open until that answer replaces its
     * content.
     */
    private void sendClaimReferral() {
        ReferralEntry entry = referralItems.get(referralList.getSelectedIndex());
        byte[] keyBytes = apiClient.getSecurity().getCodec().encrypt(accountStore.getLoginKey().toByteArray());
        ServerMessage.ClaimReferralRequest claimRequest = ServerMessage.ClaimReferralRequest.newBuilder()
                .setKey(ByteString.copyFrom(keyBytes))
                .setReferralId(entry.getId())
                .build();
        apiClient.send(ClientMessage.newBuilder().setClaimReferral(claimRequest).build());
        errorTracker.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.CLAIM_REFERRAL) {
            @Override
            protected void onChange(ServerMessage.Response response) {
                handleClaimResponse(response.getClaimReferral());
            }
        });
        showWaitDialog();
    }

    /**
     * Same key encoding as the claim request, but with no referral id; the GET_REFERRALS response
     * is routed to handleReferralsResponse.
     */
    private void requestReferrals() {
        byte[] keyBytes = apiClient.getSecurity().getCodec().encrypt(accountStore.getLoginKey().toByteArray());
        ServerMessage.GetReferralsRequest getRequest = ServerMessage.GetReferralsRequest.newBuilder()
                .setKey(ByteString.copyFrom(keyBytes))
                .build();
        apiClient.send(ClientMessage.newBuilder().setGetReferrals(getRequest).build());
        errorTracker.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.GET_REFERRALS) {
            @Override
            protected void onChange(ServerMessage.Response response) {
                handleReferralsResponse(response.getGetReferrals());
            }
        });
    }

    /**
     * Returns null when no row is selected (index -1); it is the supplier the details view queries
     * for the current referral.
     */
    private ReferralEntry getSelectedReferral() {
        int selectedIndex = referralList.getSelectedIndex();
        return selectedIndex == -1 ? null : referralItems.get(selectedIndex);
    }

    /**
     * OUT_OF_SYNC opens the shared connection dialog instead of writing into the wait dialog.
     * Every other non-successful status is shown as an unknown error. On success the wallet is
     * credited before the success message appears.
     */
    private void handleClaimResponse(ServerMessage.ClaimReferralResponse claimResponse) {
        if (claimResponse.getStatus() == ServerMessage.ClaimReferralResponse.Status.OUT_OF_SYNC) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
            return;
        }

        if (claimResponse.getStatus() != ServerMessage.ClaimReferralResponse.Status.SUCCESSFUL) {
            showUnknownErrorDialog();
            return;
        }

        startPolling();
        LocalizedStrings strings = new LocalizedStrings(assets, "ReferralsDialog");
        showResultDialog(new Label(strings.get("success"), assets.getSkin(), "small"));
    }

    /**
     * Success reopens this screen rather than editing the list in place, so the removed entry
     * disappears when the list is fetched again.
     */
    private void handleRemoveResponse(ServerMessage.DeleteReferralResponse deleteResponse) {
        if (deleteResponse.getStatus() == ServerMessage.DeleteReferralResponse.Status.OUT_OF_SYNC) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
            return;
        }

        if (deleteResponse.getStatus() != ServerMessage.DeleteReferralResponse.Status.SUCCESSFUL) {
            showUnknownErrorDialog();
            return;
        }

        setNextScreen(ReferralsScreen.class);
    }

    /**
     * OUT_OF_SYNC leaves the close button hidden as fillContent set it; every other status makes
     * it visible again. A failure replaces the wait label with a tinted error label.
     */
    private void handleReferralsResponse(ServerMessage.GetReferralsResponse listResponse) {
        if (listResponse.getStatus() == ServerMessage.GetReferralsResponse.Status.OUT_OF_SYNC) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
            return;
        }

        setCloseVisible(true);
        if (listResponse.getStatus() == ServerMessage.GetReferralsResponse.Status.SUCCESSFUL) {
            showReferralsList(listResponse);
            return;
        }

        LocalizedStrings strings = new LocalizedStrings(assets, "Referrals");
        Skin skin = assets.getSkin();
        Label errorLabel = ActorTint.tintWine(new Label(strings.get("unknownError"), skin, "small"));
        errorLabel.setName("errorLabel");
        Table table = dialog.getUpdatedContentTable();
        table.clearChildren();
        table.add(errorLabel).row();
    }

    /**
     * Builds the list rows, the claim and remove buttons, the code widget and the info text, then
     * places them in two columns: one spanned column for the content and one column each for the
     * two buttons.
     */
    private void showReferralsList(ServerMessage.GetReferralsResponse listResponse) {
        LocalizedStrings strings = new LocalizedStrings(assets, "Referrals");
        Skin skin = assets.getSkin();
        // Kept as a copy in the same order as the rows added below, which preserves the index
        // match with referralList.
        referralItems = new ArrayList<>(listResponse.getReferralsList());
        Array<String> items = new Array<>();
        int index = 0;

        // Unnamed referrals are numbered by counting only the unnamed ones. For entries named,
        // unnamed, named, unnamed the rows become the name, "unknown 1", the name, "unknown 2",
        // with "unknown" taken from the localized strings.
        for (ReferralEntry entry : listResponse.getReferralsList()) {
            String name;
            if (entry.hasName()) {
                name = entry.getName();
            } else {
                String unknown = strings.get("unknown");
                index++;
                name = unknown + " " + index;
            }
            items.add(name);
        }

        referralList = new SelectableList<>(skin);
        referralList.setName("referralList");
        referralList.setItems(items);
        claimButton = ButtonFactory.makeBigButton(strings.get("claim"), skin);
        claimButton.setName("claimButton");
        // Both buttons start disabled; only updateButtonStates enables them, once a row is
        // selected.
        claimButton.setDisabled(true);
        removeButton = ButtonFactory.makeBigDestructiveButton(strings.get("remove"), skin);
        removeButton.setName("removeButton");
        removeButton.setDisabled(true);
        AssetCatalog assetCatalog = resourceProvider.sprites().getEmojis();
        Font font = FontSetup.ensureFonts(assets, assetCatalog).getFont("skinDefault");
        // The {RAINBOW} prefix is Textra markup that colours the code; skipToTheEnd shows the full
        // text at once instead of typing it out.
        TypingLabel label = TextraLabels.createTypingLabel("{RAINBOW}" + listResponse.getCode(), font);
        label.skipToTheEnd();
        // The widget receives the bare code so that what is copied does not include the markup.
        CopyableTextWidget copyWidget = new CopyableTextWidget(label, listResponse.getCode(), assets);
        // The literal arguments are filled, in order, into the localized referral info template.
        String info = Formatter.format(
                strings.get("referralInfoTemplate"),
                5,
                7,
                7,
                500,
                300);
        Label infoLabel = ActorTint.tintIvory(new Label(info, skin, "small"));
        ScrollPanel listWidget = new ScrollPanel(referralList, skin);
        Table table = dialog.getUpdatedContentTable();
        table.clearChildren();
        table.add(new Label(strings.get("code"), skin, "small")).colspan(2).row();
        table.add(copyWidget).colspan(2).row();
        table.add(ActorWrapper.wrap(infoLabel)).prefWidth(604f).colspan(2).row();
        table.add(new Separator(skin)).pad(10f).growX().colspan(2).row();
        table.add(new Label(strings.get("referrals"), skin, "small")).colspan(2).row();
        table.add(listWidget).prefWidth(604f).prefHeight(130f).colspan(2).row();
        table.add(claimButton).padTop(4f);
        table.add(removeButton).padTop(4f);
        referralList.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                updateButtonStates();
            }
        });

        claimButton.addListener(new ActionClickListener() {
            private void runClaim() {
                sendClaimReferral();
            }

            @Override
            public void onClick() {
                ConfirmDialogs.showConfirmText(
                        backgroundStage,
                        assets,
                        strings.get("confirmClaim"),
                        () -> runClaim());
            }
        });
        removeButton.addListener(new ActionClickListener() {
            private void runRemove() {
                removeReferral();
            }

            @Override
            public void onClick() {
                ConfirmDialogs.showConfirmText(
                        backgroundStage,
                        assets,
                        strings.get("confirmRemoval"),
                        () -> runRemove());
            }
        });
        updateButtonStates();
        // The details view reads the selection lazily through getSelectedReferral, so it follows
        // whatever row is selected when the default action fires.
        ReferralDetailsView details = new ReferralDetailsView(assets, null, () -> getSelectedReferral());
        referralList.addListener(DetailsRefreshKt.createDefaultAction(details));
        GestureHints.showHoldHint(referralList, assets, settings);
    }

    /**
     * Mirrors sendClaimReferral with a DeleteReferral request, and its response goes to
     * handleRemoveResponse; it also requires a selected row.
     */
    private void removeReferral() {
        ReferralEntry entry = referralItems.get(referralList.getSelectedIndex());
        byte[] keyBytes = apiClient.getSecurity().getCodec().encrypt(accountStore.getLoginKey().toByteArray());
        ServerMessage.DeleteReferralRequest deleteRequest = ServerMessage.DeleteReferralRequest.newBuilder()
                .setKey(ByteString.copyFrom(keyBytes))
                .setReferralId(entry.getId())
                .build();
        apiClient.send(ClientMessage.newBuilder().setDeleteReferral(deleteRequest).build());
        errorTracker.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.DELETE_REFERRAL) {
            @Override
            protected void onChange(ServerMessage.Response response) {
                handleRemoveResponse(response.getDeleteReferral());
            }
        });
        showWaitDialog();
    }

    /**
     * Replaces the wait dialog's content with the given label and a back button that reopens this
     * screen, which fetches the list again.
     */
    private void showResultDialog(Label label) {
        LocalizedStrings strings = new LocalizedStrings(assets, "ReferralsDialog");
        Skin skin = assets.getSkin();
        Actor backButton = ButtonFactory.makeBigButton(strings.get("back"), skin);
        backButton.setName("backButton");
        Table table = referralDialog.getUpdatedContentTable();
        table.clearChildren();
        table.add(label).row();
        table.add(backButton).padTop(4f).row();
        backButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(ReferralsScreen.class);
            }
        });
    }

    private void showUnknownErrorDialog() {
        LocalizedStrings strings = new LocalizedStrings(assets, "ReferralsDialog");
        showResultDialog(ActorTint.tintWine(new Label(strings.get("unknownError"), assets.getSkin(), "small")));
    }

    /**
     * Each call creates a new dialog and overwrites referralDialog, so the result is shown in the
     * dialog opened by the most recent request.
     */
    private void showWaitDialog() {
        LocalizedStrings strings = new LocalizedStrings(assets, "ReferralsDialog");
        Skin skin = assets.getSkin();
        Label label = new Label(strings.get("pleaseWait"), skin, "small");
        referralDialog = new AppDialog(strings.get("title"), skin);
        referralDialog.text(label);
        referralDialog.show(backgroundStage);
    }

    /**
     * Called only after a successful claim. It adds 500 coins to the session wallet and moves the
     * premium expiry by RewardCalculator.computeExpiry from the current expiry with 7 and the
     * clock.
     */
    private void startPolling() {
        CoinWallet wallet = accountStore.getWallet();
        wallet.addCoins(500L, null);
        wallet.setPremiumExpiry(RewardCalculator.computeExpiry(pendingRequests, wallet.getPremiumExpiry(), 7L));
    }

    /**
     * With no selection it returns and leaves both buttons as they were. Claim follows
     * QuestFilters.isAvailable for the entry, and remove is disabled once the entry is claimed.
     */
    private void updateButtonStates() {
        int selectedIndex = referralList.getSelectedIndex();
        if (selectedIndex == -1) {
            return;
        }

        ReferralEntry entry = referralItems.get(selectedIndex);
        claimButton.setDisabled(!QuestFilters.isAvailable(entry));
        removeButton.setDisabled(entry.getClaimed());
    }

    @Override
    String getTitle() {
        return new LocalizedStrings(assets, "Referrals").get("title");
    }

    @Override
    void fillContent(Table table) {
        LocalizedStrings strings = new LocalizedStrings(assets, "Referrals");
        Skin skin = assets.getSkin();
        table.add(new Label(strings.get("pleaseWait"), skin, "small"));
        requestReferrals();
        setCloseVisible(false);
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        return AccountActionsPanel.class;
    }

    @Override
    Image createIcon() {
        Texture texture = assets.get("image/account_actions/referrals.png", Texture.class);
        return new Image(texture);
    }
}
