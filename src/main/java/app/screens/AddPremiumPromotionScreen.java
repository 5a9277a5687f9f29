/*
 * Runs the premium-with-promotion request as a dialog screen. fillContent shows a wait label,
 * signs the session's login key, sends it to the server and hides the close button. A watcher on
 * the ADD_PREMIUM_WITH_PROMOTION response shows the close button again and passes the result to
 * handlePurchaseResult. That method opens the out-of-sync dialog, shows an error, or builds the
 * success view and applies the reward to the local wallet and session. When the dialog is left,
 * the next screen is WorldLoginScreen.
 */
package app.screens;

import app.assets.Assets;
import app.client.ActorTint;
import app.client.RewardCalculator;
import app.core.StateTracker;
import app.assets.AssetCatalog;
import app.data.GameData;
import app.net.ApiClient;
import app.proto.AccountProto;
import app.proto.ClientMessage;
import app.proto.ServerMessage;
import app.session.CoinWallet;
import app.session.AccountSession;
import app.stages.StageConfig;
import app.assets.FontSetup;
import app.widgets.ActorWrapper;
import app.widgets.TextraLabels;
import app.util.Clock;
import app.util.LocalizedStrings;
import app.ui3.RegionImage;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.github.tommyettinger.textra.Font;
import com.github.tommyettinger.textra.TypingLabel;
import com.google.protobuf.ByteString;

public class AddPremiumPromotionScreen extends BaseAccountScreen {
	/**
	 * Connection from the context's input holder; it both signs the token and sends the request.
	 */
	private final ApiClient premiumService;
	private final AccountSession promotionStore;
	private final GameData services3;
	private final Clock clock2;

	/**
	 * The connection, session store and game data are read once here, so the context's holders
	 * must already be filled when this screen is built.
	 */
	public AddPremiumPromotionScreen(Assets assets, StageConfig config, ScreenContext screenContext) {
		super(assets, config, screenContext);
		premiumService = screenContext.getInput().getConnection();
		promotionStore = screenContext.getStore().get();
		services3 = screenContext.getNetwork().get();
		clock2 = new Clock();
	}

	private void sendPremiumPurchase() {
		// The token is the login key bytes signed by the connection's signer; only the signature
		// goes into the request, copied into a ByteString.
		byte[] bytes = premiumService.getSecurity().getSigner().sign(promotionStore.getLoginKey().toByteArray());

		premiumService.send(ClientMessage.newBuilder()
				.setAddPremiumPromotion(AccountProto.AddPremiumPromotion.newBuilder().setToken(ByteString.copyFrom(bytes)))
				.build());
		// The watcher is added after the send and reacts to the response of this type; until it
		// fires, the dialog has no close button.
		errorTracker.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.ADD_PREMIUM_WITH_PROMOTION) {

			@Override
			protected void onChange(ServerMessage.Response response) {
				AddPremiumPromotionScreen instance = AddPremiumPromotionScreen.this;

				// Close is shown again for every outcome, out-of-sync included, so the user is
				// never left without a way out.
				instance.setCloseVisible(true);

				instance.handlePurchaseResult(response.getPromotionResult());
			}
		});
	}

	private Sound loadApplauseSound() {
		return services3.sounds().getExtras().get("applause");
	}

	private void handlePurchaseResult(AccountProto.PromotionResult result) {
		// OUT_OF_SYNC leaves the content table untouched and hands off to the shared
		// connection-status dialog.
		if (result.getStatus() == AccountProto.PromotionResult.Status.OUT_OF_SYNC) {
			ConnectionStatusDialogs.showOutOfSync(this, assets);
			return;
		}

		LocalizedStrings strings = new LocalizedStrings(assets, "AddPremiumPromotion");

		Skin skin = assets.getSkin();

		// The error label is built for every other result but is only added to the table when the
		// status is not SUCCESSFUL.
		Actor actor = ActorWrapper.wrap(new Label(strings.get("otherError"), skin, "small"));
		actor.setName("otherErrorLabel");

		Table table = dialog.getUpdatedContentTable();
		// Clearing removes the please-wait label that fillContent put there.
		table.clearChildren();

		// Any status other than SUCCESSFUL, not only explicit failures, shows the same generic
		// error text in a wine tint.
		if (result.getStatus() != AccountProto.PromotionResult.Status.SUCCESSFUL) {
			table.add((Label) ActorTint.tintWine(actor)).prefWidth(302.0F).row();
		} else {
			showSuccessView(table, strings);
		}
	}

	private void showSuccessView(Table table, LocalizedStrings strings) {
		Skin skin = assets.getSkin();

		AssetCatalog fontConfig = services3.sprites().getEmojis();

		Font font = FontSetup.ensureFonts(assets, fontConfig).getFont("skinDefault");

		// The RAINBOW markup gives the heading its effect; skipToTheEnd shows the whole text at
		// once instead of typing it out.
		TypingLabel label = TextraLabels.createTypingLabel("{RAINBOW}" + strings.get("congratulations"), font);
		label.skipToTheEnd();

		Label label2 = ActorWrapper.wrap(ActorTint.tintIvory(new Label(strings.get("success"), skin, "small")));

		RegionImage premiumImage = new RegionImage(skin.getRegions("default_premium"));

		RegionImage thankYouImage = new RegionImage(skin.getRegions("thank_you"));

		table.add(label).row();
		table.add(premiumImage).padTop(8.0F).row();
		table.add(label2).prefWidth(302.0F).padTop(4.0F).row();
		table.add(thankYouImage).size(68.0F).row();

		CoinWallet wallet = promotionStore.getWallet();
		// The new expiry comes from RewardCalculator, using the screen's clock, the current expiry
		// and 60 as the amount.
		wallet.setPremiumExpiry(RewardCalculator.computeExpiry(clock2, wallet.getPremiumExpiry(), 60L));

		// Deducts 500 coins under the given reason tag, then zeroes the promotion end time so the
		// promotion no longer applies locally.
		wallet.spendCoins(500L, "first_premium_promotion");
		promotionStore.setPromotionEndMillis(0L);

		// The applause sound comes from the game data's extra sounds and plays after the wallet
		// and session are updated.
		loadApplauseSound().play();
	}

	@Override
	String getTitle() {
		return new LocalizedStrings(assets, "AddPremiumPromotion").get("title");
	}

	@Override
	void fillContent(Table table) {
		LocalizedStrings localizedStrings = new LocalizedStrings(assets, "AddPremiumPromotion");

		Skin skin = assets.getSkin();

		Actor actor = new Label(localizedStrings.get("pleaseWait"), skin, "small");
		actor.setName("pleaseWaitLabel");

		table.add(actor);

		sendPremiumPurchase();

		// Close stays hidden while the request is pending; the response watcher shows it again.
		setCloseVisible(false);
	}

	@Override
	Class<? extends BaseScreen> getNextScreen2() {
		return WorldLoginScreen.class;
	}

	@Override
	Image createIcon() {
		// Null means this dialog has no icon.
		return null;
	}
}
