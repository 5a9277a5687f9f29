/*
 * Guild panel that asks the server for the guild log and shows it newest-first in a scrolling
 * table. onShow sends a log request unless one is already pending, and records it on the guild
 * state. createContent shows only a please-wait label. On each update, onUpdate compares the
 * guild's log object by reference with the last one rendered; when they differ, it rebuilds the
 * table into the container and lays the panel out again.
 */
package app.screen;

import app.util.ArrayConverter;
import app.util.Clock;
import app.util.AdminResponseText;
import app.util.LocalizedStrings;

import app.widgets.ScrollPanel;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import app.client.ActorTint;
import app.util.DateFormatter;
import app.client.ProtoTypeLabelLoader;

import app.state.Guild;

import app.proto.ClientMessage;
import app.proto.GuildMessages;

import java.util.concurrent.TimeUnit;

import app.ui3.Separator;

import app.panel.BasePanel;
import app.context.GameContext;
import app.assets.Assets;

public class GuildLogPage extends BasePanel {

    /**
     * Used only for its time zone when entry times are formatted.
     */
    private final Clock dateFormatter;
    private final Assets skinProvider = assets;
    /**
     * Created in createContent; onUpdate replaces its child, swapping the wait label for the log
     * table.
     */
    private Container<Actor> logContainer;
    /**
     * The last log object rendered. Because the comparison is by identity, only a new object from
     * the guild state triggers a rebuild.
     */
    private GuildMessages.GuildData.GuildLogs lastGuild;

    public GuildLogPage(GameContext context) {
        super(context);

        this.dateFormatter = new Clock();
    }

    /**
     * The arguments are swapped so that larger times sort first: an entry at 200 comes before one
     * at 100, and equal times compare as 0.
     */
    private int compareByTime(GuildMessages.GuildLogEntry l1, GuildMessages.GuildLogEntry l2) {
        return Long.compare(l2.getTime(), l1.getTime());
    }

    private ScrollPanel buildLogTable() {
        LocalizedStrings labels = new LocalizedStrings(skinProvider, "GuildLogs");
        var skin = skinProvider.getSkin();
        AdminResponseText actionLabels = new ProtoTypeLabelLoader(skinProvider, "GuildLog");

        var table = new Table();

        table.setName("logsTable");
        table.top();
        table.defaults().pad(2);
        table.add(ActorTint.tintIvory(new Label(labels.get("name"), skin, "small"))).expandX().left();
        table.add(ActorTint.tintIvory(new Label(labels.get("action"), skin, "small")));
        table.add(ActorTint.tintIvory(new Label(labels.get("time"), skin, "small"))).row();
        // Each separator spans all three columns, below the header and below every entry.
        table.add(new Separator(skin, "rule_dense")).pad(4).colspan(3).growX().row();

        // The entries are converted to a libGDX Array, which is then sorted newest-first with
        // compareByTime.
        Array<GuildMessages.GuildLogEntry> logs = ArrayConverter.toArray(context.getWorld().getGuild().getLogs().getEntriesList());
        logs.sort((l1, l2) -> compareByTime(l1, l2));

        for (int i = 0; i < logs.size; i++) {
            var entry = logs.get(i);

            table.add(new Label(entry.getPlayer(), skinProvider.getSkin(), "small")).expandX().left();
            table.add(new Label(actionLabels.getLabel(entry.getAction()), skin, "small"));
            table.add(timeLabel(entry.getTime(), skin)).row();
            table.add(new Separator(skin, "rule_dense")).pad(4).colspan(3).growX().row();
        }

        return new ScrollPanel(table, skin, "semiTransparent");
    }

    /**
     * Entry times are in seconds and are turned into milliseconds before formatting: for example,
     * 1500 becomes 1500000 and is formatted in the clock's time zone.
     */
    private Label timeLabel(long seconds, Skin skin) {
        long millis = TimeUnit.SECONDS.toMillis(seconds);
        String time = DateFormatter.format(millis, dateFormatter.getTimeZone());

        return new Label(time, skin, "small");
    }

    @Override
    protected void onShow() {
        Guild g = context.getWorld().getGuild();

        // Skips sending while a log request is still pending, so reopening the panel does not send
        // duplicates.
        if (g.getPendingLog() != null) {
            return;
        }

        g.setPendingLog(null);
        String guildName = g.getGuildInfo().getName();

        var request = GuildMessages.GuildRequests.LogRequest.newBuilder()
                .setGuildName(guildName)
                .build();

        g.setPendingLog(request);

        connection.send(ClientMessage.ActionMessage.newBuilder()
                .setGuildRequest(GuildMessages.GuildRequests.newBuilder()
                        .setLogRequest(request))
                .build());
    }

    @Override
    protected Actor createContent() {
        LocalizedStrings labels = new LocalizedStrings(skinProvider, "GuildLogs");
        var skin = skinProvider.getSkin();

        logContainer = new Container<>(new Label(labels.get("pleaseWait"), skin, "small"));

        return logContainer;
    }

    @Override
    protected void onUpdate() {
        // Returns early until the guild's logs object changes identity; if both are null, nothing
        // is built and the wait label stays.
        if (lastGuild == context.getWorld().getGuild().getLogs()) {
            return;
        }

        lastGuild = context.getWorld().getGuild().getLogs();

        Table table = new Table();

        // The scroll panel prefers 604 by 400 units, so long logs scroll instead of growing the
        // panel.
        table.add(buildLogTable()).prefWidth(604f).prefHeight(400f);

        logContainer.setActor(table);

        // Layout is redone because the container's child, and with it the content size, has just
        // changed.
        relayout();
    }

    @Override
    protected String getTitle() {
        LocalizedStrings labels = new LocalizedStrings(skinProvider, "GuildLogs");

        return labels.get("title");
    }

    @Override
    public Image getIcon() {
        return new Image(skinProvider.getSkin().getRegion("icon_guild"));
    }
}
