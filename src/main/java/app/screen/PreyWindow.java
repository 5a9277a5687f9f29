/*
 * Shows the player's current prey monster, the bonuses it grants, a countdown to the next cycle
 * and a reroll button paid in gold. createContent builds the layout once. needsRebuild drives the
 * countdown from the clock and swaps in an "arrived" notice once the cycle end passes. It also
 * refreshes the monster and reroll cost when the prey or level watcher reports a change. reroll
 * runs local checks before sending a boost command and records the choice as pending.
 */
package app.screen;

import app.proto.BoostProtocol;
import app.proto.CaptchaProto;
import app.proto.ClientMessage;

import app.util.Clock;
import app.util.LocalizedStrings;

import app.widgets.ActorWrapper;
import app.widgets.CountLabel;

import app.model.Notification;

import app.proto.Body;

import app.client.ActorTint;
import app.client.AnimationFrames;
import app.client.ItemText;
import app.client.ScoreScale;

import app.property.watch.PropertyWatchers;

import app.ui.BracketedLabelLayout;
import app.ui.CoinDisplayFactory;

import app.ui3.ActionClickListener;
import app.ui3.CountdownLabel;
import app.ui3.EnergyFixButton;
import app.ui3.RegionImage;
import app.ui3.Separator;

import app.panel.BasePanel;
import app.context.GameContext;
import app.client.GameSettings;
import app.data.GameData;
import app.net.ActionQueue;
import app.world.GameWorld;

import java.util.concurrent.TimeUnit;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

public class PreyWindow extends BasePanel {
    /**
     * Time source read by needsRebuild; its now() value is treated as milliseconds.
     */
    private final Clock clock;
    private final PropertyWatchers currencyWatcher;
    private final GameWorld gameContext = game;
    private final GameSettings gameLocale = preferences;
    private final ActionQueue client = connection;
    /**
     * Game data captured at construction, supplying monster definitions and sprites.
     */
    private final GameData context2 = context.getData();

    private CountLabel rerollGoldLabel;
    private CountdownLabel nextCycleLabel;
    private Container<Actor> preyDisplayContainer;
    private Container<Actor> nextCycleContainer;

    /**
     * The public constructor supplies a new Clock. The package-private constructor lets the caller
     * pass the time source instead.
     */
    public PreyWindow(GameContext context) {
        this(context, new Clock());
    }

    PreyWindow(GameContext context, Clock clock) {
        super(context);
        this.clock = clock;
        currencyWatcher = new PropertyWatchers(gameContext,
                PropertyWatchers.PropertyKind.PREY,
                PropertyWatchers.PropertyKind.LEVEL);
    }

    private Table createBonusRow(String text, String iconName) {
        Table table = new Table();
        Image icon = new Image(assets.getSkin().getRegion(iconName));
        table.add(icon).padRight(2);
        table.add(new Label(text, assets.getSkin(), "small"));
        return table;
    }

    /**
     * The cost is derived from the player's level and the prey cycle level through
     * ScoreScale.exponentialScore. The same value is shown on rerollGoldLabel and checked before a
     * reroll.
     */
    private long getRerollCost() {
        return ScoreScale.exponentialScore(gameContext.getPlayer().getLevel(),
                gameContext.getPrey().getCycleLevel());
    }

    /**
     * Refused with an error notice while an earlier choice is still pending, or when gold is below
     * the cost. Otherwise a default choice is sent and stored as pending, so a second click before
     * it is cleared is also refused.
     */
    private void reroll() {
        LocalizedStrings language = new LocalizedStrings(assets, "Status");
        if (gameContext.getPendingChoice() != null) {
            Notification notification = new Notification(language.get("notPossible"), Notification.NotificationType.ERROR);
            gameContext.showNotification(notification);
            return;
        }
        if (gameContext.getGold() < getRerollCost()) {
            Notification notification = new Notification(language.get("notPossible"), Notification.NotificationType.ERROR);
            gameContext.showNotification(notification);
            return;
        }
        BoostProtocol.Choice choice = BoostProtocol.Choice.getDefaultInstance();
        client.send(ClientMessage.ActionMessage.newBuilder()
                .setBoostCommand(BoostProtocol.BoostCommand.newBuilder()
                        .setChoice(choice))
                .build());
        gameContext.setPendingChoice(choice);
    }

    /**
     * Replaces the whole countdown table, reroll button included, so no reroll can be started from
     * this window once the cycle has ended.
     */
    private void showCycleArrived() {
        LocalizedStrings language = new LocalizedStrings(assets, "Prey");
        Skin skin = assets.getSkin();
        Label nextCycleDueLabel = new Label(language.get("nextCycleArrived"), skin, "small");
        Table table = new Table();
        table.add(ActorWrapper.wrap(ActorTint.tintIvory(nextCycleDueLabel))).prefWidth(302).row();
        nextCycleContainer.setActor(table);
        relayout();
    }

    /**
     * Rebuilt from scratch on every call. The monster is looked up by the prey state's id and its
     * sprites by its sprite sheet number as a string. Only the south-facing frames are shown, at
     * 96 pixels.
     */
    private void refreshPreyDisplay() {
        Skin skin = assets.getSkin();
        var language = gameLocale.getLanguage();
        CaptchaProto.PreyState state = gameContext.getPrey();
        var monster = context2.definitions().getMonsters().get(state.getMonsterId());
        Label label = new Label(ItemText.localize(language, monster.getName()), skin);
        label.setName("nameLabel");
        Array<TextureRegion> frames = new Array<>(context2.sprites().getMonsters().lookup(String.valueOf(monster.getSpriteSheet())));
        RegionImage image = new RegionImage(AnimationFrames.getDirectionalFrames(frames, Body.BodyPart.Direction.SOUTH));
        Table table = new Table();
        table.add(ActorTint.tintIvory(ActorWrapper.wrap(label))).prefWidth(302).row();
        table.add(image).size(96).row();
        preyDisplayContainer.setActor(table);
    }

    @Override
    protected Actor createContent() {
        LocalizedStrings language = new LocalizedStrings(assets, "Prey");
        Skin skin = assets.getSkin();
        preyDisplayContainer = new Container<>();
        // The container must exist before refreshPreyDisplay writes into it.
        refreshPreyDisplay();

        Table table = new Table();
        table.add(createBonusRow(language.get("attackDefenseBonus"), "icon_attack")).row();
        table.add(createBonusRow(language.get("experienceBonus"), "icon_experience")).row();
        table.add(createBonusRow(language.get("lootBonus"), "icon_gold"));

        rerollGoldLabel = new CountLabel(skin, "small");
        rerollGoldLabel.setName("rerollGoldLabel");
        Actor costLabel = CoinDisplayFactory.withCoinIcon(rerollGoldLabel, assets, CoinDisplayFactory.CoinType.GOLD);
        EnergyFixButton rerollButton = new EnergyFixButton(skin);
        rerollButton.setName("rerollButton");
        BracketedLabelLayout.layoutRow(costLabel, new Label(language.get("reroll"), skin, "small"), rerollButton, skin);

        nextCycleLabel = new CountdownLabel(skin);
        nextCycleLabel.setName("nextCycleLabel");
        Table timeTable = new Table();
        timeTable.add(new Label(language.get("nextCycle"), skin, "small")).row();
        timeTable.add(ActorWrapper.wrap(nextCycleLabel)).prefWidth(302).row();
        timeTable.add(rerollButton).padTop(4).row();
        // Kept in a container so showCycleArrived can swap out its whole content.
        nextCycleContainer = new Container<>(timeTable);

        Table root = new Table();
        root.add(preyDisplayContainer).row();
        root.add(new Label(language.get("bonuses"), skin, "small")).row();
        root.add(table).growX().row();
        root.add(new Separator(skin)).growX().pad(10).row();
        root.add(nextCycleContainer).prefWidth(302).row();

        rerollButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                reroll();
            }
        });
        return root;
    }

    @Override
    protected String getKey() {
        return "prey";
    }

    @Override
    protected String getTitle() {
        return new LocalizedStrings(assets, "Prey").get("title");
    }

    @Override
    protected boolean needsRebuild() {
        // Once the cycle has arrived the label is removed. Its missing parent then stops all
        // further countdown work and no more rebuilds are requested.
        if (nextCycleLabel.getParent() == null) return false;
        long time = TimeUnit.MILLISECONDS.toSeconds(clock.now());
        CaptchaProto.PreyState state = gameContext.getPrey();
        // cycleEnd is in seconds. With a cycle end of 1000 and a clock of 995000 ms, 5 seconds
        // remain. At exactly 0 the countdown still shows 0, and only a negative value switches to
        // the notice.
        long seconds = state.getCycleEnd() - time;
        // the cycle end has passed: replace the countdown with the "arrived" notice
        if (seconds < 0) {
            nextCycleLabel.remove();
            showCycleArrived();
            return true;
        }
        nextCycleLabel.setSeconds((int) seconds);
        // The monster view and reroll cost are refreshed only when the prey or level watcher
        // reports a change, not on every tick.
        if (currencyWatcher.updateAll()) {
            refreshPreyDisplay();
            rerollGoldLabel.setCount(getRerollCost());
            relayout();
        }
        return false;
    }

    @Override
    public Image getIcon() {
        return new Image(assets.getSkin().getRegion("icon_prey"));
    }
}
