package ui.minimap;

import app.assets.Assets;
import app.util.Clock;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.Calendar;

/**
 * The time of day on the device, as hours and minutes, shown over the corner of the minimap. The
 * text changes when the minute does.
 */
public class MinimapLegend extends Label {

    private final Clock clock;
    private final Calendar calendar;
    private long shownMinute = -1;

    public MinimapLegend(Assets assets, Clock clock) {
        super("", assets.getSkin(), "small");
        this.clock = clock;
        calendar = Calendar.getInstance(clock.getTimeZone());
        updateText();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        updateText();
    }

    private void updateText() {
        long now = clock.now();
        long minute = now / 60000L;
        if (minute == shownMinute) {
            return;
        }
        shownMinute = minute;
        calendar.setTimeInMillis(now);
        setText(String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
    }
}
