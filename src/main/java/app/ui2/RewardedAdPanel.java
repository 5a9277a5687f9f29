/*
 * Shows a single slot on the UI stage that holds a rewarded-ad button or a fallback actor. update
 * picks the training button when training is low, else the opportunistic button when an offer is
 * available, else the placeholder built by SpellData. Tapping a button launches a rewarded ad with
 * an analytics tracker named after that button. The tracker's onRewarded sends the matching
 * settings update on the action queue. createActor must run before update, because it builds the
 * buttons and the holder.
 */
package app.ui2;

import app.ui.AdOfferCheck;
import app.ui.RewardedAdLauncher;
import app.ui.TrainingLowCheck;

import app.net.ActionQueue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.ui3.EnergyFixButton;
import app.ui3.ActionClickListener;

import app.util.LocalizedStrings;
import app.util.Formatter;

import adhost.AdHost;

import app.context.GameContext;

import app.proto.ClientMessage;
import app.proto.CaptchaProto;

public class RewardedAdPanel extends BasePanel {
    private final ActionQueue bus;
    /**
     * Builds the placeholder actor and is refreshed on each update.
     */
    private final SpellData statusProvider;
    private final AdHost adState;
    private final TrainingLowCheck trainingAdCheck;
    private final AdOfferCheck opportunisticAdCheck;
    private EnergyFixButton trainingButton;
    private EnergyFixButton opportunisticButton;
    private Actor placeholderActor;
    private Container<Actor> actorHolder;

    public RewardedAdPanel(GameContext context, Stage mapStage, Stage uiStage) {
        super(context, mapStage, uiStage);
        this.bus = context.getActionQueue();
        statusProvider = new SpellData(context);
        adState = context.getAds();
        trainingAdCheck = new TrainingLowCheck(playerData, adState);
        opportunisticAdCheck = new AdOfferCheck(playerData, adState);
    }

    /**
     * The reward carries no fields; setting it in the settings update is what identifies the
     * reward.
     */
    private void sendOpportunisticReward() {
        bus.send(ClientMessage.ActionMessage.newBuilder().setSettingsUpdate(CaptchaProto.SettingsUpdate.newBuilder()
                .setOpportunisticReward(CaptchaProto.OpportunisticReward.getDefaultInstance())).build());
    }

    private void sendTrainingReward() {
        bus.send(ClientMessage.ActionMessage.newBuilder().setSettingsUpdate(CaptchaProto.SettingsUpdate.newBuilder()
                .setTrainingReward(CaptchaProto.TrainingReward.getDefaultInstance())).build());
    }

    /**
     * The reward message is sent only from the tracker's onRewarded, never from here.
     */
    private void startOpportunistic() {
        RewardedAdLauncher.RewardTracker rewardTracker = new RewardedAdLauncher.RewardTracker(context.getAnalytics(), "opportunistic") {
            @Override
            protected void onRewarded() {
                sendOpportunisticReward();
            }
        };
        RewardedAdLauncher.launch(adState.getRewarded(), playerData, assets, bus, rewardTracker);
    }

    private void startTraining() {
        RewardedAdLauncher.RewardTracker rewardTracker = new RewardedAdLauncher.RewardTracker(context.getAnalytics(), "training") {
            @Override
            protected void onRewarded() {
                sendTrainingReward();
            }
        };
        RewardedAdLauncher.launch(adState.getRewarded(), playerData, assets, bus, rewardTracker);
    }

    @Override
    protected Actor createActor() {
        LocalizedStrings ns = new LocalizedStrings(assets, "UpperPanel");
        Skin skin = assets.getSkin();
        placeholderActor = statusProvider.buildActor();
        String template = ns.get("trainingRewardedAdTemplate");
        // 30 is only formatted into the training button's label.
        int minutes = 30;
        String format = Formatter.format(template, minutes);
        trainingButton = new EnergyFixButton(skin);
        Image buttonIcon = new Image(skin.getRegion("icon_rewarded_ad"));
        Label buttonLabel = new Label(format, skin, "small");
        trainingButton.setContent(buttonIcon, buttonLabel);
        trainingButton.setName("trainingRewardedAdButton");
        Label label = new Label(ns.get("opportunisticRewardedAd"), skin, "small");
        opportunisticButton = new EnergyFixButton(skin);
        opportunisticButton.setContent(new Image(skin.getRegion("icon_rewarded_ad")), label);
        opportunisticButton.setName("opportunisticRewardedAdButton");
        // Holds one of the two buttons or the placeholder at a time.
        actorHolder = new Container<>();
        // padding that keeps the content below the device status bar
        Vector2 screen = new Vector2(0, Gdx.graphics.getHeight() - 32);
        // Screen y grows downward, so the point lies 32 pixels above the bottom edge, and its
        // stage y is that distance in stage units. This is scaled by density over back buffer
        // scale. For example, a stage matching the screen with density 2 and scale 1 gives about
        // 64.
        float statusBarScaledHeight = stage.screenToStageCoordinates(screen).y
                * Gdx.graphics.getDensity()
                / Gdx.graphics.getBackBufferScale();
        Table root = new Table();
        root.add(actorHolder).padTop(statusBarScaledHeight);
        // Listeners are attached once. update swaps the buttons in and out of the holder,
        // and they keep their listeners.
        trainingButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                startTraining();
            }
        });
        opportunisticButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                startOpportunistic();
            }
        });
        return root;
    }

    /**
     * Training has priority over the opportunistic offer. setActor replaces the holder's content
     * on every call, so the shown actor always follows the latest checks.
     */
    public void update() {
        statusProvider.refresh();
        boolean showTrainingReward = trainingAdCheck.isTrainingLow();
        boolean showOpportunisticReward = opportunisticAdCheck.isOfferAvailable();
        if (showTrainingReward) {
            actorHolder.setActor(trainingButton);
        } else if (showOpportunisticReward) {
            actorHolder.setActor(opportunisticButton);
        } else {
            actorHolder.setActor(placeholderActor);
        }
    }
}
