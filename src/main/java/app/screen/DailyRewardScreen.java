/*
 * Builds and refreshes a panel that lists items carrying a login reward. The player can claim the
 * selected one, or, once today's reward is collected, watch a rewarded ad to request a reset.
 * createContent assembles the widgets and wires the two buttons. needsRebuild reloads the list
 * when the DAILY_REWARD property watcher reports a change, then switches between the collect view
 * and the reset view based on the session's daily reward state. Claims and resets go out as client
 * action messages and are stored in the GameSession as pending, so a second click while one is
 * pending only shows an error notification.
 */
package app.screen;

import app.ui.GestureHints;
import app.ui.RewardedAdLauncher;

import app.util.Clock;
import app.util.Formatter;
import app.util.LocalizedStrings;

import app.widgets.ActorWrapper;
import app.widgets.ScrollPanel;
import app.widgets.SelectableList;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;

import app.proto.ActionMessages;
import app.proto.ClientMessage;
import app.proto.ItemProto;
import app.proto.PlayerStateHolder;

import app.model.Notification;

import adhost.AdHost;

import app.data.ItemDefs;

import app.client.ActorTint;
import app.util.DateFormatter;

import app.state.GameSession;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.CountdownLabel;
import app.ui3.EnergyFixButton;
import app.ui3.IconHintFactory;

import app.property.watch.PropertyWatchers;

import app.panel.BasePanel;
import app.context.GameContext;
import app.assets.Assets;
import app.client.GameSettings;

import app.battle.DailyRewardActor;
import app.battle.RewardComparator;

import ui.details.RewardInitializer;

public class DailyRewardScreen extends BasePanel
{
    /**
     * Ad host from the context. updateResetView treats null as having no ads, and then never shows
     * the reset button.
     */
    private final AdHost profileStore;
    /**
     * These three alias inherited BasePanel fields, copying their references when field
     * initialisers run right after super(context).
     */
    private final Assets resources = assets;
    private final GameSettings gameLocale = preferences;
    private final GameContext context2 = context;

    /**
     * Source of the current time in milliseconds, used for the reset countdown and the last-login
     * text.
     */
    private final Clock clock;
    /**
     * Watcher on the DAILY_REWARD property. Its updateAll result decides in needsRebuild whether
     * the reward list is reloaded.
     */
    private final PropertyWatchers rewardGate;
    private SelectableList<ItemDefs.ItemRecord> rewardsList;
    private Container<Actor> collectContainer;
    private ActionButton collectButton;
    private EnergyFixButton resetButton;
    private CountdownLabel resetCountdownLabel;

    private Label collectedLabel;
    private Container<Actor> claimedContainer;

    public DailyRewardScreen(GameContext context)
    {
        this(context, new Clock());
    }

    /**
     * Package-private constructor taking the Clock explicitly; the public constructor passes a new
     * Clock.
     */
    DailyRewardScreen(GameContext context, Clock clock)
    {
        super(context);
        this.profileStore = context.getAds();
        this.clock = clock;
        this.rewardGate = new PropertyWatchers(game, PropertyWatchers.PropertyKind.DAILY_REWARD);
    }

    /**
     * Decides whether collect is enabled. There must be a selection, and the session's login
     * points must reach the reward's required points. A claimable-once reward must also not be
     * among the collected ids. For example, with 5 points and a reward needing 7 it returns false;
     * with 7 points and a repeatable reward it returns true whatever was collected.
     */
    private boolean canCollect()
    {
        ItemDefs.ItemRecord selectedReward = rewardsList.getSelected();

        if (selectedReward == null)
        {
            return false;
        }
        PlayerStateHolder.DailyRewardState dailyState = game.getGameSession().getDailyRewardState();
        int requiredPoints = selectedReward.getLoginReward().getRequiredPoints();

        if (dailyState.getLoginPoints() < requiredPoints)
        {
            return false;
        }

        if (!selectedReward.getLoginReward().getClaimableOnce())
        {
            return true;
        }
        return !isClaimedDay(selectedReward.getId());
    }

    /**
     * Sends a ClaimRequest for the selected item id and stores it as the session's pending claim.
     * While that pending claim exists, further clicks only show the notPossible error, so one
     * claim is in flight at a time.
     */
    private void claimSelected()
    {
        ItemDefs.ItemRecord selectedReward = rewardsList.getSelected();

        if (selectedReward == null)
        {
            return;
        }
        GameSession gameSession = game.getGameSession();

        if (gameSession.getPendingClaim() != null)
        {
            LocalizedStrings status = new LocalizedStrings(resources, "Status");
            game.showNotification(new Notification(status.get("notPossible"), Notification.NotificationType.ERROR));
            return;
        }

        ActionMessages.ClaimRequest request = ActionMessages.ClaimRequest.newBuilder()
            .setItemId(selectedReward.getId())
            .build();
        connection.send(ClientMessage.ActionMessage.newBuilder().setClientRequest(ActionMessages.ClientRequest.newBuilder().setClaimRequest(request)).build());
        // Recorded after sending, so the guard above blocks repeats until the session's pending
        // claim is cleared.
        gameSession.setPendingClaim(request);
    }

    /**
     * Scans every item definition and keeps, in definition order, those that have a login reward.
     * loadRewards sorts the result afterwards.
     */
    private Array<ItemDefs.ItemRecord> getClaimableRewards()
    {
        Array<ItemDefs.ItemRecord> list = new Array<>();

        for (ItemDefs.ItemRecord reward : context2.getData().definitions().getItems().getAll())
        {
            if (reward.hasLoginReward())
            {
                list.add(reward);
            }
        }
        return list;
    }

    /**
     * Supplier handed to RewardInitializer. Returns a one-unit stack of the selected item, or null
     * when nothing is selected.
     */
    private ItemProto.ItemStack buildRewardQuery()
    {
        ItemDefs.ItemRecord selectedReward = rewardsList.getSelected();

        if (selectedReward == null)
        {
            return null;
        }
        return ItemProto.ItemStack.newBuilder().setItemId(selectedReward.getId()).setCount(1).build();
    }

    /**
     * Sends the default-instance DailyRewardRequest and marks it pending. It is reached only
     * through the rewarded-ad tracker's onRewarded in onResetClicked.
     */
    private void requestReset()
    {
        GameSession gameSession = game.getGameSession();
        ActionMessages.DailyRewardRequest request = ActionMessages.DailyRewardRequest.getDefaultInstance();
        connection.send(ClientMessage.ActionMessage.newBuilder().setClientRequest(ActionMessages.ClientRequest.newBuilder().setDailyRewardRequest(request)).build());
        gameSession.setPendingReset(request);
    }

    /**
     * Linear search of the session's collected ids; canCollect passes the reward's item id.
     * Unboxing the Integer makes == a numeric comparison, not a reference check.
     */
    private boolean isClaimedDay(int day)
    {
        PlayerStateHolder.DailyRewardState dailyState = game.getGameSession().getDailyRewardState();
        List<Integer> claimedDays = dailyState.getCollectedIdsList();

        for (int i = 0; i < claimedDays.size(); i++)
        {
            if (claimedDays.get(i) == day)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets items and icons together. The widgets are built from the sorted array in the same
     * order, so icon i belongs to item i.
     */
    private void loadRewards()
    {
        Array<ItemDefs.ItemRecord> rewardItems = getClaimableRewards();
        new RewardComparator(game).sortRewards(rewardItems);

        DailyRewardActor rewardActor = new DailyRewardActor(resources, game, gameLocale, context2, 604);
        Array<WidgetGroup> rewardWidgets = new Array<>();

        for (ItemDefs.ItemRecord reward : rewardItems)
        {
            rewardWidgets.add(rewardActor.createRewardWidget(reward));
        }
        rewardsList.setItems(rewardItems);
        rewardsList.setIcons(rewardWidgets);
    }

    /**
     * Refuses while a reset request is pending. Otherwise it launches a rewarded ad whose tracker,
     * tagged daily_reward for analytics, calls requestReset from onRewarded.
     */
    private void onResetClicked()
    {
        if (game.getGameSession().getPendingReset() != null)
        {
            LocalizedStrings status = new LocalizedStrings(resources, "Status");
            game.showNotification(new Notification(status.get("notPossible"), Notification.NotificationType.ERROR));
            return;
        }
        RewardedAdLauncher.RewardTracker tracker = new RewardedAdLauncher.RewardTracker(context.getAnalytics(), "daily_reward")
        {
            @Override
            protected void onRewarded() { requestReset(); }
        };
        RewardedAdLauncher.launch(profileStore.getRewarded(), game, resources, connection, tracker);
    }

    /**
     * View used once today's reward is collected. It disables collect and puts the collected label
     * below it. When an ad host exists, it also swaps the collect button for the reset button and
     * its countdown. Returns whether the reset time has passed; with no ad host it returns false.
     */
    private boolean updateResetView()
    {
        collectButton.setDisabled(true);
        Actor currentClaimedContent = claimedContainer.getActor();
        claimedContainer.setActor(collectedLabel);

        // Relayout only when the container's content really changed, so repeated refreshes in the
        // same state skip it.
        if (claimedContainer.getActor() != currentClaimedContent)
        {
            relayout();
        }
        if (profileStore == null)
        {
            return false;
        }
        collectContainer.setActor(resetButton);
        PlayerStateHolder.DailyRewardState dailyState = game.getGameSession().getDailyRewardState();
        // resetTime is in seconds, so the clock's milliseconds are converted first. With resetTime
        // 1000 and now 990000 ms, 1000 - 990 leaves 10 seconds; 0 or less means ready.
        int secondsRemaining = (int) (dailyState.getResetTime() - TimeUnit.MILLISECONDS.toSeconds(clock.now()));
        boolean resetReady = secondsRemaining <= 0;
        resetButton.setReady(resetReady);
        if (resetReady)
        {
            resetCountdownLabel.setText("");
        }
        else
        {
            resetCountdownLabel.setSeconds(secondsRemaining);
        }
        return resetReady;
    }

    /**
     * Counterpart of updateResetView. It puts the collect button back, enables it according to
     * canCollect, and removes the collected label.
     */
    private void updateCollectView()
    {
        collectButton.setDisabled(!canCollect());
        Actor currentClaimedContent = claimedContainer.getActor();
        claimedContainer.setActor(null);

        if (claimedContainer.getActor() != currentClaimedContent)
        {
            relayout();
        }
        collectContainer.setActor(collectButton);
    }

    @Override
    protected void onUpdate()
    {
        GestureHints.showHoldHint(rewardsList, resources, gameLocale);
    }

    @Override
    protected Actor createContent()
    {
        Skin skin = resources.getSkin();
        LocalizedStrings status = new LocalizedStrings(resources, "DailyReward");
        // toString returns an empty string, so rows show only the icons set by loadRewards.
        rewardsList = new SelectableList<ItemDefs.ItemRecord>(skin)
        {
            @Override
            public String toString(ItemDefs.ItemRecord item)
            {
                return "";
            }
        };
        rewardsList.setName("rewardsList");
        ScrollPanel scrollPanel = new ScrollPanel(rewardsList, skin, "semiTransparent");
        // Hooks detail display for the list, fed by buildRewardQuery each time it needs the
        // current selection.
        RewardInitializer.attach(rewardsList, game, resources, context2, gameLocale, () -> buildRewardQuery());
        collectButton = ButtonFactory.makeBigButton(status.get("collect"), skin);
        collectButton.setName("collectButton");
        resetCountdownLabel = new CountdownLabel(skin, "small");
        resetCountdownLabel.setName("resetCountdownLabel");
        resetButton = new EnergyFixButton(skin);
        resetButton.setContent(
            new Image(skin.getRegion("icon_rewarded_ad")),
            new Label(status.get("reset") + " ", skin, "small"),
            resetCountdownLabel
        );
        resetButton.setName("resetButton");
        collectContainer = new Container<Actor>(collectButton);
        // Kept out of the layout until updateResetView places it in claimedContainer.
        collectedLabel = ActorTint.tintWine(ActorWrapper.wrap(new Label(status.get("collected"), skin, "small")));
        collectedLabel.setName("collectedLabel");
        claimedContainer = new Container<Actor>();
        claimedContainer.fill();

        PlayerStateHolder.DailyRewardState dailyState = game.getGameSession().getDailyRewardState();
        // Shows login points, a slash, then days played, such as 5/12. It is built only here, so
        // it reflects the state when the content is created.
        com.badlogic.gdx.utils.StringBuilder pointsText = new com.badlogic.gdx.utils.StringBuilder()
            .append(Formatter.formatNumber(dailyState.getLoginPoints()))
            .append("/")
            .append(Formatter.formatNumber(dailyState.getDaysPlayed()));
        Actor pointsLabel = new Label(pointsText, skin, "tiny");
        pointsLabel.setName("loginPointsAndDaysPlayedLabel");
        Table leftInfo = new Table();
        leftInfo.add(new Label(status.get("loginPointsAndDaysPlayed"), skin, "tiny"));
        leftInfo.add(pointsLabel).padLeft(2).row();

        String lastLoginText = DateFormatter.format(dailyState.getLastLogin(), clock.now());
        Actor lastLoginLabel = new Label(lastLoginText, skin, "tiny");
        lastLoginLabel.setName("lastLoginLabel");
        Table rightInfo = new Table();
        rightInfo.add(new Label(status.get("lastLogin"), skin, "tiny"));
        rightInfo.add(lastLoginLabel).padLeft(2).row();

        Table infoTable = new Table();
        infoTable.add(leftInfo);
        // An empty growing cell pushes rightInfo to the right edge.
        infoTable.add().growX();
        infoTable.add(rightInfo);

        Actor hintLabel = IconHintFactory.createIconHint(
            skin, new Label(status.get("hint"), skin, "small"), 604);
        Table mainTable = new Table();
        mainTable.add(infoTable).growX().row();
        mainTable.add(scrollPanel).prefWidth(604).height(280).row();
        mainTable.add(collectContainer).padTop(4).row();
        mainTable.add(claimedContainer).prefWidth(604).padTop(4).row();
        mainTable.add(hintLabel).padTop(4).row();
        collectButton.addListener(new ActionClickListener()
        {
            @Override
            public void onClick() { claimSelected(); }
        });
        resetButton.addListener(new ActionClickListener()
        {
            @Override
            public void onClick() { onResetClicked(); }
        });
        return mainTable;
    }

    /**
     * Refresh step. It reloads the list when the watcher reports a change, then picks the view
     * from getCollected(). It returns true in the collect view, and the reset readiness from
     * updateResetView otherwise.
     */
    @Override
    protected boolean needsRebuild()
    {
        if (rewardGate.updateAll())
        {
            loadRewards();
        }
        PlayerStateHolder.DailyRewardState dailyState = game.getGameSession().getDailyRewardState();

        if (dailyState.getCollected())
        {
            return updateResetView();
        }
        updateCollectView();
        return true;
    }

    @Override
    protected String getKey() { return "daily_reward"; }

    @Override
    protected String getTitle() { return new LocalizedStrings(resources, "DailyReward").get("title"); }

    @Override
    public Image getIcon() { return new Image(resources.getSkin().getRegion("icon_daily_reward")); }
}
