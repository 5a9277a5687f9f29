/*
 * Lists the daily login rewards, one row per day in ascending day order, and then a row for each
 * starter pack in the current offer. The constructor collects the rewards map once. createContent
 * builds a row per day with createRewardEntry, and each row's collect button calls claimReward,
 * which sends a ClaimRequest, marks it pending in the session and closes all windows. Each row
 * compares its day with the session's login points to choose the button, its enabled state and the
 * "tomorrow" label. The starter pack rows live in a field table that fillStarterPacks refills in
 * place; needsRebuild refills it when the session's offer object changes.
 */
package app.screen;

import app.assets.AssetCatalog;
import app.battle.RewardIconBuilder;
import app.client.ActorTint;
import app.core.EligibleGoodsCollector;
import app.data.ItemDefs.ItemRecord;
import app.model.Notification;
import app.proto.ClientMessage.ActionMessage;
import app.proto.ItemProto.ItemStack;
import app.proto.ActionMessages.ClaimRequest;
import app.proto.ActionMessages.ClientRequest;
import app.state.GameSession;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.ui.GestureHints;
import ui.details.RewardInitializer;
import app.ui3.ActionButton;
import app.ui3.ButtonFactory;
import app.ui3.IconHintFactory;
import app.ui3.RegionImage;
import app.ui3.Separator;
import app.ui3.StyledLabel;
import app.ui3.ActionClickListener;
import app.widgets.ScrollPanel;
import app.panel.BasePanel;
import app.context.GameContext;
import app.client.GameSettings;
import app.client.ItemIconLookup;
import app.client.StarterPackUtil;
import app.data.MapChangeModule.MapChangeCollection;
import game.hero.StarterPackProto;
import ui.details.DetailsRefreshKt;
import ui.details.StarterPackDetailsView;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;

/**
 * Shows the daily rewards and lets the player collect them.
 */
public class DailyRewardScreen2 extends BasePanel {

    /**
     * Reward per day number, filled once in the constructor; createContent sorts its keys for
     * display and hasRewards reports whether it holds any entry.
     */
    private final IntMap<ItemRecord> rewardsByDay;
    private final GameSettings gameLocale = preferences;
    /** The starter packs offered, each a row of its rewards' icons. */
    private final Table starterPacks = new Table();
    /**
     * The offer last drawn into starterPacks, null until fillStarterPacks first runs; needsRebuild
     * compares it by reference with the session's current offer.
     */
    private StarterPackProto.Offer offer;

    public DailyRewardScreen2(GameContext context) {
        super(context);
        // Collected only here, so every later createContent call draws this same snapshot.
        rewardsByDay = EligibleGoodsCollector.collectEligible(game, context);
    }

    private void claimReward(ItemRecord record) {
        GameSession session = game.getGameSession();

        // Only one claim may be in flight: while the session holds a pending claim, an error
        // notification is shown and nothing is sent.
        if (session.getPendingClaim() != null) {
            LocalizedStrings strings = new LocalizedStrings(assets, "Status");
            Notification note = new Notification(strings.get("notPossible"), Notification.NotificationType.ERROR);
            context.getWorld().showNotification(note);
            return;
        }
        ClaimRequest request = ClaimRequest.newBuilder()
                .setItemId(record.getId())
                .build();

        connection.send(ActionMessage.newBuilder()
                .setClientRequest(ClientRequest.newBuilder()
                        .setClaimRequest(request))
                .build());

        // Recorded after sending, so further clicks hit the guard above until the session's
        // pending claim is cleared.
        session.setPendingClaim(request);
        windows.closeAll();
    }

    /**
     * Picks one of the first three regions named "icon_daily_reward_badge" by day: day 1 or lower
     * gives index 0, days 2 to 5 give index 1, and day 6 or higher gives index 2. For example, day
     * 3 gives index 1 and day 7 gives index 2. The skin must provide at least three such regions.
     */
    private TextureRegion getBadgeRegion(int day) {
        Skin skin = assets.getSkin();
        Array<TextureRegion> regions = skin.getRegions("icon_daily_reward_badge");

        if (day <= 1) {
            return regions.get(0);
        }
        if (day <= 5) {
            return regions.get(1);
        }
        return regions.get(2);
    }

    /**
     * Builds one row: a badge with the day number stacked over it, the prize icon with a label
     * under it, a growing spacer and the collect button. The session's login points serve as the
     * current day for every comparison here.
     */
    private Actor createRewardEntry(int day,
            ItemRecord record,
            LocalizedStrings strings,
            boolean fillFirst) {
        int currentDay = game.getGameSession().getDailyRewardState().getLoginPoints();
        Skin skin = assets.getSkin();

        Table backTable = new Table();
        backTable.add(new Image(getBadgeRegion(day))).size(68);
        StyledLabel dayLabel = new StyledLabel(Integer.toString(day), skin, "small");
        // The day number is tinted only while the day still lies ahead, that is, when currentDay
        // is less than day.
        ActorTint.tintConditional(currentDay < day, dayLabel);
        Table frontTable = new Table();
        frontTable.add(dayLabel)
                .expand()
                .bottom()
                .right();
        AssetCatalog assetCatalog = context.getData().sprites().getItems();
        RegionImage prizeImage = ItemIconLookup.findIcon(assetCatalog, record.getId());
        // A one-item stack of the reward, which the supplier below hands to RewardInitializer
        // whenever it asks.
        ItemStack rewardItem = ItemStack.newBuilder()
                .setItemId(record.getId())
                .setCount(1)
                .build();
        RewardInitializer.attach(prizeImage, game, assets, context, gameLocale, () -> rewardItem);

        // createContent passes true only for the first row, so only that prize icon gets the hold
        // hint, after a 2 second delay.
        if (fillFirst) {
            prizeImage.addAction(Actions.delay(2, Actions.run(() -> flashCoins(prizeImage))));
        }
        String text = "";

        // The label gets text only for the day right after the current one. For example, with 4
        // login points day 5 reads "collectTomorrow" and day 6 stays empty. The empty label is
        // still added, so every row keeps the same layout.
        if (day - currentDay == 1) {
            text = strings.get("collectTomorrow");
        }
        Label tomorrowLabel = (Label) ActorTint.tintIvory(new Label(text, skin, "tiny"));
        tomorrowLabel.setName("collectInLabel");
        Table prizeTable = new Table();
        prizeTable.add(prizeImage)
                .left()
                .row();
        prizeTable.add(tomorrowLabel)
                .left();

        String buttonText = strings.get("collect");
        ActionButton collectButton;

        // Days not yet reached get the plain short button, disabled below. Reached days get the
        // sensitive button, enabled. For example, with 3 login points, days 1 to 3 can be
        // collected and day 4 onward cannot.
        if (currentDay < day) {
            collectButton = ButtonFactory.makeShortButton(buttonText, skin);
        } else {
            collectButton = ButtonFactory.makeShortSensitiveButton(buttonText, skin);
        }
        collectButton.setName("collectButton");
        collectButton.setDisabled(currentDay < day);

        Table panel = new Table();
        panel.add(new Stack(backTable, frontTable))
                .padRight(4);
        panel.add(prizeTable);
        // The empty growing cell pushes the collect button to the right edge of the row.
        panel.add().growX();
        panel.add(collectButton);
        collectButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                claimReward(record);
            }
        });
        return panel;
    }

    private void flashCoins(RegionImage prizeImage) {
        GestureHints.showHoldHint(prizeImage, assets, gameLocale);
    }

    /**
     * One row a pack of the offer: its rewards' icons, which tapped tell what the pack gives.
     */
    private void fillStarterPacks() {
        // The offer is cached before the rows are built, so needsRebuild treats it as current from
        // here on. The old rows are cleared first so that a refill does not append duplicates.
        offer = game.getGameSession().getStarterPackOffer();
        starterPacks.clearChildren();
        RewardIconBuilder builder = new RewardIconBuilder(game, assets, gameLocale, context);
        for (StarterPackProto.Offer.PackEntry entry : offer.getPacksList()) {
            // Each pack's definition is looked up by the effect of its offer entry.
            MapChangeCollection pack = context.getDefinitions().getStarterPacks().get(StarterPackUtil.getEffect(entry));
            Actor icons = builder.buildRewardIcons(pack);
            icons.setName("starterPackIcons");
            // The details view's supplier returns this loop's entry, so each row's details show
            // its own pack.
            icons.addListener(DetailsRefreshKt.createDefaultAction(
                    new StarterPackDetailsView(game, assets, context.getData(), gameLocale, () -> entry)));
            starterPacks.add(icons).padTop(4).row();
        }
    }

    /**
     * The offer can come after the window opened: its packs are shown then.
     */
    @Override
    protected boolean needsRebuild() {
        // This is a reference comparison, so a new offer object triggers a refill even when its
        // content is unchanged. The method returns true only after such a refill.
        if (offer == game.getGameSession().getStarterPackOffer()) {
            return false;
        }
        fillStarterPacks();
        return true;
    }

    public boolean hasRewards() {
        return !rewardsByDay.isEmpty();
    }

    @Override
    protected Actor createContent() {
        Skin skin = assets.getSkin();
        LocalizedStrings strings = new LocalizedStrings(assets, "DailyRewardSequence");
        // IntMap keys come in no set order, so they are sorted to list days ascending. For
        // example, keys {5, 1, 3} become rows 1, 3, 5.
        IntArray keys = rewardsByDay.keys().toArray();
        keys.sort();

        Table rewardsTable = new Table();
        rewardsTable.setName("rewardsTable");

        for (int i = 0; i < keys.size; i++) {
            int key = keys.get(i);
            ItemRecord record = rewardsByDay.get(key);
            // The table is empty only before the first entry is added, so fillFirst is true just
            // for the lowest day, and separators appear only between rows.
            boolean fillFirst = rewardsTable.getChildren().isEmpty();
            Actor entry = createRewardEntry(key, record, strings, fillFirst);

            if (!fillFirst) {
                rewardsTable.add(new Separator(skin))
                        .growX()
                        .pad(10)
                        .row();
            }
            rewardsTable.add(entry)
                    .padBottom(4)
                    .growX()
                    .row();
        }
        // the starter packs offered follow the rewards
        fillStarterPacks();
        // The starterPacks table is added once; later offers are drawn into it in place by
        // needsRebuild.
        rewardsTable.add(starterPacks).row();
        ScrollPanel scroll = new ScrollPanel(rewardsTable, skin, "semiTransparent");
        Label hintLabel = new Label(strings.get("hint"), skin, "small");
        // The hint is 453 wide, the same as the scroll panel's preferred width below.
        Actor hint = IconHintFactory.createIconHint(skin, hintLabel, 453);
        // The player's login points are shown through the "playerPointsTemplate" format.
        int day = game.getGameSession().getDailyRewardState().getLoginPoints();
        String text = Formatter.format(strings.get("playerPointsTemplate"), day);
        Label label = (Label) ActorTint.tintIvory(new Label(text, skin, "small"));
        label.setName("pointsLabel");

        Table panel = new Table();
        panel.add(hint).row();
        panel.add(label)
                .padTop(4)
                .row();
        panel.add(scroll)
                .prefWidth(453)
                .prefHeight(350)
                .row();
        return panel;
    }

    @Override
    protected String getKey() {
        return "daily_reward";
    }

    @Override
    protected String getTitle() {
        LocalizedStrings strings = new LocalizedStrings(assets, "DailyRewardSequence");
        return strings.get("title");
    }

    @Override
    public Image getIcon() {
        Skin skin = assets.getSkin();
        return new Image(skin.getRegion("icon_daily_reward"));
    }
}
