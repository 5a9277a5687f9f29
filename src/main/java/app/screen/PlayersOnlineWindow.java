/*
 * Lists the players currently online in a sortable table. Showing the window sends an online
 * query. createContent clears any earlier result and shows a waiting label, and onUpdate rebuilds
 * the table whenever the social state holds a different snapshot object. Clicking a column header
 * sets the sort key and rebuilds from the last snapshot. Clicking a name opens a details panel,
 * which onUpdate keeps updated.
 */
package app.screen;

import app.proto.CaptchaProto;
import app.proto.ClientMessage;

import app.util.AdminResponseText;
import app.util.ArrayConverter;
import app.util.Formatter;
import app.util.LocalizedStrings;

import app.battle.CharacterComparator;
import app.battle.ItemInfoBuilder;

import app.client.ActorTint;
import app.client.ProtoTypeLabelLoader;

import app.ui.GestureHints;

import app.ui3.ActionClickListener;
import app.ui3.Separator;

import app.widgets.ScrollPanel;

import app.panel.BasePanel;
import app.context.GameContext;
import app.client.GameSettings;
import app.net.ActionQueue;
import app.world.GameWorld;
import core.EventBus;
import game.hero.HeroProto.Hero.HeroClass;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

public class PlayersOnlineWindow extends BasePanel {
    private Container<Actor> contentContainer;
    /**
     * The snapshot last rendered. onUpdate compares against it by reference, and header clicks
     * re-render it.
     */
    private CaptchaProto.Snapshot lastSnapshot;
    /**
     * NONE keeps the order the server sent. Once a header is clicked, that column stays the sort
     * key across later refreshes.
     */
    private CharacterComparator.SortColumn sortKey = CharacterComparator.SortColumn.NONE;
    private PlayerInfoPanel characterWindow;
    private final GameSettings gameLocale = preferences;
    private final GameContext screenContext = context;
    private final EventBus windowManager = windows;
    private final ActionQueue client = connection;
    private final GameWorld gameContext = game;

    public PlayersOnlineWindow(GameContext gameContext) {
        super(gameContext);
    }

    /**
     * Rebuilds the whole table on every call, including new header labels and their listeners,
     * then replaces the container's previous content with it.
     */
    private void populateTable(CaptchaProto.Snapshot entries) {
        LocalizedStrings language = new LocalizedStrings(assets, "PlayersOnline");
        AdminResponseText vocTexts = new ProtoTypeLabelLoader(assets);
        Skin skin = assets.getSkin();
        Table table = new Table(skin);
        table.setName("playersTable");
        table.defaults().pad(4).expandX().left();

        Label nameLabel = new Label(language.get("name"), skin, "small");
        nameLabel.setName("nameLabel");
        Label levelLabel = new Label(language.get("rank"), skin, "small");
        levelLabel.setName("rankLabel");
        Label vocationLabel = new Label(language.get("vocation"), skin, "small");
        vocationLabel.setName("vocationLabel");
        table.add(ActorTint.tintIvory(nameLabel));
        table.add(ActorTint.tintIvory(levelLabel));
        table.add(ActorTint.tintIvory(vocationLabel));
        table.top().row();
        table.add(new Separator(skin, "rule_dense")).pad(4).growX().colspan(3).row();

        Array<CaptchaProto.Snapshot.Skill> skills = ArrayConverter.toArray(entries.getSkillsList());
        // Rows are sorted only after a header click. Until then they keep the snapshot's order.
        if (sortKey != CharacterComparator.SortColumn.NONE) {
            skills.sort((s1, s2) -> compareEntries(s1, s2));
        }
        for (CaptchaProto.Snapshot.Skill skill : skills) {
            table.add(createNameLabel(skill));
            // The level is shown as a rank word rather than a number.
            table.add(rankName(language, skill.getLevel()), "small");
            table.add(vocTexts.getLabel(HeroClass.forNumber(skill.getVocation())), "small");
            table.top().row();
            table.add(new Separator(skin, "rule_dense")).pad(4).growX().colspan(3).row();
        }
        ScrollPanel pane = new ScrollPanel(table, skin, "semiTransparent");
        // The player count is the number of rows received, while the peak comes from the snapshot
        // itself.
        Label countLabel = new Label(Formatter.format(skills.size), skin, "small");
        countLabel.setName("countLabel");
        Label peakLabel = new Label(Formatter.format(entries.getPeak()), skin, "small");
        peakLabel.setName("peak24HoursLabel");
        Table structuredTable = new Table();
        structuredTable.add(pane).prefWidth(604).prefHeight(400).colspan(5).row();
        structuredTable.add(new Label(language.get("players"), skin, "small"));
        structuredTable.add(countLabel).padLeft(4);
        structuredTable.add().growX();
        structuredTable.add(new Label(language.get("playersPeak24Hours"), skin, "small"));
        structuredTable.add(peakLabel).padLeft(4);
        contentContainer.setActor(structuredTable);

        // clicking a column header re-sorts the list by that column
        nameLabel.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                sortKey = CharacterComparator.SortColumn.NAME;
                populateTable(lastSnapshot);
            }
        });
        levelLabel.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                sortKey = CharacterComparator.SortColumn.LEVEL;
                populateTable(lastSnapshot);
            }
        });
        vocationLabel.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                sortKey = CharacterComparator.SortColumn.VOCATION;
                populateTable(lastSnapshot);
            }
        });
        relayout();
        GestureHints.showClickHint(nameLabel, assets, gameLocale);
    }

    private Label createNameLabel(CaptchaProto.Snapshot.Skill s) {
        // Names longer than 15 characters use the tiny font so they fit the column.
        String font = s.getName().length() > 15 ? "tiny" : "small";
        Label label = new Label(s.getName(), assets.getSkin(), font);
        // Details are built once per row when the table is built, so the panel shows that
        // snapshot's data.
        ItemInfoBuilder info = ItemInfoBuilder.fromSkill(s);
        label.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // The opened panel is kept so onUpdate can update it. A later click on any name
                // replaces it.
                characterWindow = new PlayerInfoPanel(screenContext, info);
                windowManager.show(characterWindow);
            }
        });
        return label;
    }

    /**
     * Maps a level to a rank text, with each upper bound exclusive. For example, 19 is newbie, 20
     * novice, 150 beginner, 599 experienced, 600 veteran, and 2000 or above legend. Negative
     * levels also give newbie.
     */
    private String rankName(LocalizedStrings language, int level) {
        if (level < 20)
            return language.get("newbie");
        if (level < 100)
            return language.get("novice");
        if (level < 200)
            return language.get("beginner");
        if (level < 300)
            return language.get("adventurer");
        if (level < 600)
            return language.get("experienced");
        if (level < 1000)
            return language.get("veteran");
        if (level < 2000)
            return language.get("master");
        return language.get("legend");
    }

    private int compareEntries(CaptchaProto.Snapshot.Skill s1, CaptchaProto.Snapshot.Skill s2) {
        return CharacterComparator.compare(s1, s2, sortKey);
    }

    /**
     * Sends an empty online query. onUpdate reads the resulting list from the social state.
     */
    private void requestOnlinePlayers() {
        client.send(ClientMessage.ActionMessage.newBuilder().setSettingsUpdate(
                CaptchaProto.SettingsUpdate.newBuilder().setOnlineQuery(
                        CaptchaProto.OnlineQuery.getDefaultInstance())).build());
    }

    @Override
    protected void onShown() {
        requestOnlinePlayers();
    }

    @Override
    protected Actor createContent() {
        // With both the stored result and lastSnapshot null, onUpdate skips rendering, so the
        // waiting label stays until a new snapshot appears.
        gameContext.getSocial().setOnlinePlayers(null);
        lastSnapshot = null;
        LocalizedStrings language = new LocalizedStrings(assets, "PlayersOnline");
        Label pleaseWaitLabel = new Label(language.get("pleaseWait"), assets.getSkin(), "small");
        pleaseWaitLabel.setName("pleaseWaitLabel");
        contentContainer = new Container<>(pleaseWaitLabel);
        return contentContainer;
    }

    @Override
    protected void onUpdate() {
        if (characterWindow != null) {
            characterWindow.update();
        }
        CaptchaProto.Snapshot entries = gameContext.getSocial().getOnlinePlayers();
        // The comparison is by reference, so a replaced snapshot triggers a rebuild even if its
        // contents are equal.
        if (entries != lastSnapshot) {
            lastSnapshot = entries;
            populateTable(entries);
        }
    }

    @Override
    protected String getKey() {
        return "players_online";
    }

    @Override
    protected String getTitle() {
        return new LocalizedStrings(assets, "PlayersOnline").get("title");
    }

    @Override
    public Image getIcon() {
        return new Image(assets.getSkin().getRegion("icon_players_online"));
    }
}
