/*
 * Builds one row widget for a support report. The left layer holds the state icons, the id, the
 * author and the creation date, and the right layer holds the last reply's time and author; the
 * two layers are stacked in one cell. Dates come from the first and last replies. With no replies,
 * both use a reply dated at the clock's current time. The last-reply label turns amber when
 * someone other than the report's author wrote that reply.
 */
package app.battle;

import app.util.Clock;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.util.DateFormatter;
import app.client.GameConstants;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import app.proto.CaptchaProto.Report;
import app.assets.Assets;

import java.util.concurrent.TimeUnit;

public class ReportListItem {
    private final Assets assets;
    private final LocalizedStrings strings;
    private final float width;
    /**
     * Supplies the current time and the time zone for every date shown.
     */
    private final Clock clock;

    public ReportListItem(Assets assets, float width) {
        this(assets, width, new Clock());
    }

    private Report.Reply createDefaultReport() {
        // The clock's milliseconds are converted to seconds to match reply dates, which are in
        // seconds.
        return Report.Reply.newBuilder().setDate(TimeUnit.MILLISECONDS.toSeconds(clock.now())).build();
    }

    private Report.Reply getFirstReply(Report report) {
        if (report.getReplyCount() == 0) {
            return createDefaultReport();
        }
        return report.getReply(0);
    }

    private Report.Reply getLastReply(Report report) {
        if (report.getReplyCount() == 0) {
            return createDefaultReport();
        }
        // The last reply sits at index count - 1.
        return report.getReply(report.getReplyCount() - 1);
    }

    private Stack createStateIcons(boolean complete) {
        Skin skin = assets.getSkin();
        Stack stack = new Stack();
        stack.add(new Image(skin.getRegion("icon_report")));
        // Draws the state icon over the report icon. The region is icon_state_complete or
        // icon_state_pending.
        stack.add(new Image(skin.getRegion("icon_state_" + (complete ? "complete" : "pending"))));
        return stack;
    }

    public WidgetGroup buildRow(Report report) {
        Skin skin = assets.getSkin();

        Label idLabel = new Label("#" + Formatter.formatNumber(report.getId()), skin, "small");
        idLabel.setName("idLabel");
        // The creation date comes from the first reply.
        // Reply dates are in seconds, and DateFormatter receives milliseconds.
        String created = DateFormatter.formatDate(TimeUnit.SECONDS.toMillis(getFirstReply(report).getDate()), clock.getTimeZone());
        Label nameLabel = new Label(report.getAuthor(), skin, "tiny");
        nameLabel.setName("authorLabel");
        Label createdLabel = new Label(created, skin, "tiny");
        createdLabel.setName("creationDateLabel");

        Report.Reply last = getLastReply(report);
        // The last reply shows a time, while the creation date uses formatDate. Both convert
        // seconds to milliseconds first.
        String lastDate = DateFormatter.formatTime(TimeUnit.SECONDS.toMillis(last.getDate()), clock.getTimeZone());
        // True only when the report's own author wrote the last reply. Any other author leaves
        // this false, and the label is tinted amber.
        boolean replied = last.getAuthor().equals(report.getAuthor());
        String text = Formatter.format(strings.get("lastReplyTemplate"), last.getAuthor());
        Label lastLabel = new Label(text, skin, "tiny");
        lastLabel.setName("lastReplyLabel");
        if (!replied) {
            lastLabel.setColor(GameConstants.amberColor);
        }
        Label lastDateLabel = new Label(lastDate, skin, "tiny");
        lastDateLabel.setName("lastReplyDateLabel");

        Table right = new Table();
        right.defaults().left();
        right.add(nameLabel).row();
        right.add(createdLabel);

        Table bottom = new Table();
        bottom.add(createStateIcons(report.getComplete())).padRight(4f);
        bottom.add(idLabel).padRight(4f);
        bottom.add(right);
        // The empty growing cell takes the spare width, which keeps the left group packed to the
        // left.
        bottom.add().growX();

        Table dateRight = new Table();
        dateRight.defaults().right();
        dateRight.add(lastDateLabel).row();
        dateRight.add(lastLabel);
        Table dateTable = new Table();
        // The empty growing cell pushes dateRight to the right edge of the overlay.
        dateTable.add().growX();
        dateTable.add(dateRight);

        Table t = new Table();
        // The Stack overlays both layers in one cell, and width - 4 plus 2 padding on each side
        // fills the given width exactly.
        t.add(new Stack(bottom, dateTable)).prefWidth(width - 4f).padLeft(2f).padRight(2f);
        return t;
    }

    /**
     * Lets a Clock be passed in so that the current time and time zone can be controlled. The
     * public constructor passes a new Clock.
     */
    ReportListItem(Assets assets, float width, Clock clock) {
        this.assets = assets;
        strings = new LocalizedStrings(assets, "ReportListActor");
        this.width = width;
        this.clock = clock;
    }
}
