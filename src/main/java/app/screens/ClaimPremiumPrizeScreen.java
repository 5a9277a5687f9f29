/*
 * Lets an account claim a premium prize for one of its characters. fillContent builds a character
 * picker and a claim button; clicking the button disables both and calls sendClaim. sendClaim
 * sends an encrypted claim request, registers a response watcher and starts a spinning animation
 * with a sound that swaps random item icons every 0.05 seconds. onClaimResponse either reveals the
 * prize through showRewardMessage and showPrize, which waits until render has counted 4.7 seconds,
 * or replaces the spinner with a localized error. Both outcomes end with an OK button leading to
 * the character list.
 */
package app.screens;

import app.assets.FontSetup;
import app.assets.Assets;
import app.assets.AssetCatalog;
import app.client.ActorTint;
import app.client.GameSettings;
import app.client.ProtoTypeLabelLoader;
import app.stages.StageConfig;
import app.core.BenefitActorFactory;
import app.core.ItemListBuilder;
import app.core.StateTracker;
import app.crypto.CryptoCodec;
import app.data.GameData;
import app.net.ApiClient;
import app.proto.BenefitTemplate;
import app.proto.Premium;
import app.proto.PaymentTypeInfo;
import app.proto.ClientMessage;
import app.proto.ServerMessage;
import app.session.AccountSession;
import app.util.AdminResponseText;
import app.util.LocalizedStrings;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ActionHelper;
import app.ui3.ButtonFactory;
import app.ui3.RegionImage;
import app.ui3.Separator;
import app.widgets.ActorWrapper;
import app.widgets.TextraLabels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;
import com.github.tommyettinger.textra.Font;
import com.github.tommyettinger.textra.TypingLabel;
import com.google.protobuf.ByteString;

import java.util.Random;

public class ClaimPremiumPrizeScreen extends BaseAccountScreen {

    private final AccountSession account;
    private final GameData services2;
    private final GameSettings profile;
    private final ApiClient network;

    /**
     * Holds, in turn, the bobbing reward icon, the cycling icons, and then the prize or error
     * table; clearActions on it stops the running animations.
     */
    private Container<WidgetGroup> rewardContainer;
    /**
     * Starts out holding the claim button; addOkButton swaps in the OK button.
     */
    private Container<ActionButton> buttonContainer;
    /**
     * Seconds of rendering since startRewardAnimation reset it; render adds each frame's delta,
     * and showPrize compares the total against 4.7.
     */
    private float elapsedTime;

    public ClaimPremiumPrizeScreen(Assets assets, StageConfig store, ScreenContext clientState) {
        super(assets, store, clientState);
        account = clientState.getStore().get();
        services2 = clientState.getNetwork().get();
        profile = clientState.getRenderer();
        network = clientState.getInput().getConnection();
    }

    private void sendClaim(String characterName) {
        // The close control is hidden from here on; neither response handler in this class shows
        // it again, which leaves the OK button as the way forward.
        setCloseVisible(false);
        CryptoCodec codec = network.getSecurity().getCodec();
        byte[] accountId = account.getLoginKey().toByteArray();
        byte[] encryptedAccountId = codec.encrypt(accountId);

        network.send(ClientMessage.newBuilder()
                .setClaim(BenefitTemplate.ClaimRequest.newBuilder()
                        .setKey(ByteString.copyFrom(encryptedAccountId))
                        .setCharacterName(characterName))
                .build());

        errorTracker.addWatcher(new StateTracker.Watcher(
                ServerMessage.Response.Type.CLAIM_PREMIUM_PRIZE) {
            @Override
            protected void onChange(ServerMessage.Response lastResponse) {
                onClaimResponse(lastResponse.getClaimResponse());
            }
        });

        // Starting the animation also resets elapsedTime, which the prize display waits on.
        startRewardAnimation();
    }

    private void showPrize(String text, WidgetGroup icon) {
        // wait until the spinning animation has run long enough
        if (elapsedTime < 4.7f) {
            // Reposts itself to a later frame, so the call is retried each frame until at least
            // 4.7 seconds have passed; for example, a response arriving after 1.2 seconds is shown
            // about 3.5 seconds later.
            Gdx.app.postRunnable(() -> showPrizeDelayed(text, icon));
            return;
        }
        AssetCatalog catalog = services2.sprites().getEmojis();
        Font font = FontSetup.ensureFonts(assets, catalog).getFont("skinSmall");
        TypingLabel prizeLabel = TextraLabels.createTypingLabel("{JUMP}" + text + "!!", font);
        Table content = new Table();
        content.setName("prizeTable");
        content.add(icon).size(64).row();
        content.add(ActorTint.tintIvory(prizeLabel)).row();
        // Clearing the container's actions stops both the idle bob and the icon cycling before the
        // prize table replaces the last random icon.
        rewardContainer.clearActions();
        rewardContainer.setActor(content);
        rewardContainer.invalidateHierarchy();

        icon.addAction(ActionHelper.shake(
                0.8f, 10, 4f));

        addOkButton(new LocalizedStrings(assets, "ClaimPremiumPrize"));
    }

    private Sound getPrizeSound() {
        return services2.sounds().getExtras().get("premium_prize");
    }

    private Table wrapIcon(Actor actor) {
        Table wrapper = new Table();
        wrapper.add(actor).size(68);
        return wrapper;
    }

    /**
     * OUT_OF_SYNC opens the connection dialog while the spin keeps running; SUCCESSFUL moves on to
     * the prize display; any other status stops the sound and shows a text looked up by that
     * status.
     */
    private void onClaimResponse(BenefitTemplate.ClaimResponse claimResponse) {
        if (claimResponse.getStatus() == BenefitTemplate.ClaimResponse.Status.OUT_OF_SYNC) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
            return;
        }
        if (claimResponse.getStatus() == BenefitTemplate.ClaimResponse.Status.SUCCESSFUL) {
            showRewardMessage(claimResponse.getPrizeType(), claimResponse.getPrizeData());
            return;
        }

        getPrizeSound().stop();

        AdminResponseText matcher = new ProtoTypeLabelLoader(
                assets, "ClaimPremiumPrizeResponse");
        String text = matcher.getLabel(claimResponse.getStatus());

        Label label = new Label(text, assets.getSkin(), "small");
        label.setName("errorLabel");
        Table content = new Table();
        content.add(ActorTint.tintWine(ActorWrapper.wrap(label))).prefWidth(302);

        // Without this clear, the cycling action would overwrite the error table within 0.05
        // seconds.
        rewardContainer.clearActions();
        rewardContainer.setActor(content);

        addOkButton(new LocalizedStrings(assets, "ClaimPremiumPrize"));
    }

    private void showPrizeDelayed(String text, WidgetGroup icon) {
        showPrize(text, icon);
    }

    /**
     * Needs a non-empty widget array, since Random.nextInt(0) throws; each tick shows one randomly
     * chosen icon wrapped at 68 pixels.
     */
    private void cycleIcon(Random random, Array widgets) {
        int randomIndex = random.nextInt(widgets.size);
        rewardContainer.setActor(wrapIcon((Actor) widgets.get(randomIndex)));
    }

    private void addOkButton(LocalizedStrings localized) {
        ActionButton ok = ButtonFactory.makeBigButton(localized.get("ok"), assets.getSkin());
        ok.setName("okButton");
        buttonContainer.setActor(ok);
        ok.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(getNextScreen2());
            }
        });
    }

    private void showRewardMessage(
            BenefitTemplate.Kind.BenefitType prizeType, BenefitTemplate.BenefitData prizeData) {
        // Lowers the local coin count by one after a successful claim.
        account.getWallet().setCoins(account.getWallet().getCoins() - 1);

        Assets assets2 = assets;
        GameSettings localProfile = profile;
        GameData services = services2;
        // Uses the same mount scale 1 and outfit scale 2 as the icon builder in
        // startRewardAnimation.
        BenefitActorFactory actors = new BenefitActorFactory(
                assets2, localProfile, services)
                .setMountScale(1f)
                .setOutfitScale(2f);

        String text = actors.describeBenefit(prizeType, prizeData);
        Actor icon = actors.createBenefitActor(prizeType, prizeData);
        // The icon is wrapped in a Stack to match the WidgetGroup parameter of showPrize.
        showPrize(text, new Stack(icon));
    }

    private void startRewardAnimation() {
        // Icons are built for the GOLD premium state; buildLists runs before getWidgets is read.
        ItemListBuilder iconBuilder = new ItemListBuilder(services2, profile, Premium.Tier.PremiumState.GOLD)
                .setMountScale(1f)
                .setOutfitScale(2f);
        iconBuilder.buildLists();

        getPrizeSound().play(1);

        Array widgets = iconBuilder.getWidgets();
        Random random = new Random();
        elapsedTime = 0;
        // A 0.6 second shake, then an endless loop that swaps in a random icon every 0.05 seconds
        // until showPrize or the error path clears the container's actions.
        rewardContainer.addAction(Actions.sequence(
                ActionHelper.shake(0.6f, 10, 4f),
                Actions.forever(Actions.sequence(
                        Actions.delay(0.05f),
                        Actions.run(() -> cycleIcon(random, widgets))))));
    }

    @Override
    String getTitle() {
        LocalizedStrings localized = new LocalizedStrings(assets, "ClaimPremiumPrize");
        return localized.get("title");
    }

    @Override
    public void render() {
        // elapsedTime grows only while this screen is rendering.
        super.render();
        elapsedTime += Gdx.graphics.getDeltaTime();
    }

    @Override
    void fillContent(Table content) {
        LocalizedStrings localized = new LocalizedStrings(assets, "ClaimPremiumPrize");
        Skin skin = assets.getSkin();
        Label label = new Label(localized.get("thankYou"), skin, "small");
        RegionImage imagePrizeTitle = new RegionImage(skin.getRegions("thank_you"));

        TextureRegion iconReward = skin.getRegion("icon_reward");
        TextureRegion scaledIcon = iconReward;
        Image iconInitial = new Image(scaledIcon);
        rewardContainer = new Container<>(wrapIcon(iconInitial));
        rewardContainer.fill();

        // Idle bob: the icon first rises half the amplitude (2 px) in 0.25 s, then moves 4 px down
        // and 4 px up, 0.5 s each, so it swings between 2 px below and 2 px above its starting
        // point.
        float amplitude = 4f;
        rewardContainer.addAction(Actions.sequence(
                Actions.moveBy(0, amplitude/2, 0.25f),
                Actions.forever(Actions.sequence(
                        Actions.moveBy(0, -amplitude, 0.5f),
                        Actions.moveBy(0, amplitude, 0.5f)))));

        Label characterLabel = new Label(localized.get("character"), skin, "small");
        Array<String> characterNames = new Array<>();
        for (PaymentTypeInfo.CharacterInfo character : account.getCharacters()) {
            characterNames.add(character.getName());
        }
        // Names are sorted case-insensitively before filling the picker, which starts on the last
        // selected player.
        characterNames.sort(String::compareToIgnoreCase);

        SelectBox<String> characterSelectBox = new SelectBox<>(skin);
        characterSelectBox.setName("characterSelectBox");
        characterSelectBox.setItems(characterNames);
        characterSelectBox.setSelected(profile.getLastSelectedPlayer());

        ActionButton claim = ButtonFactory.makeBigSensitiveButton(localized.get("claim"), skin);
        claim.setName("claimButton");

        buttonContainer = new Container<>(claim);

        content.add(ActorWrapper.wrap(ActorTint.tintIvory(label))).prefWidth(302).row();
        content.add(imagePrizeTitle).row();
        content.add(new Separator(skin)).growX().pad(10).row();
        content.add(ActorWrapper.wrap(characterLabel)).prefWidth(302).row();
        content.add(characterSelectBox).width(302).row();
        content.add(rewardContainer).height(64).growX().padTop(16).padBottom(16).row();
        content.add(buttonContainer).row();

        claim.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // The picker and the button are disabled before sending, so the selection cannot
                // change and the button cannot be clicked again.
                characterSelectBox.setDisabled(true);
                claim.setDisabled(true);
                sendClaim(characterSelectBox.getSelected());
            }
        });
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        return CharacterListScreen.class;
    }

    @Override
    Image createIcon() {
        Texture texture = assets.get("image/account_actions/buy_premium.png", Texture.class);
        return new Image(texture);
    }
}
