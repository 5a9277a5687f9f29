package app.util;

import app.assets.Assets;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Formats times given in epoch milliseconds, and durations. A time is shown in the given zone, or,
 * against a current time, as the clock time when it falls on the same day and as the date
 * otherwise.
 */
public class DateFormatter {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm";
    private static final String DATE = "yyyy-MM-dd";
    private static final String TIME = "HH:mm";

    private static String pattern(String pattern, long millis, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        format.setTimeZone(zone);
        return format.format(new Date(millis));
    }

    public static String format(long millis, TimeZone zone) {
        return pattern(DATE_TIME, millis, zone);
    }

    public static String format(long millis, long nowMillis) {
        TimeZone zone = TimeZone.getDefault();
        boolean sameDay = pattern(DATE, millis, zone).equals(pattern(DATE, nowMillis, zone));
        return sameDay ? pattern(TIME, millis, zone) : pattern(DATE, millis, zone);
    }

    public static String format(long seconds, Assets assets) {
        return formatDuration(seconds, assets);
    }

    public static String formatDate(long millis, TimeZone zone) {
        return pattern(DATE, millis, zone);
    }

    public static String formatDate(long millis, long nowMillis) {
        return format(millis, nowMillis);
    }

    public static String formatTime(long millis, TimeZone zone) {
        return pattern(TIME, millis, zone);
    }

    /**
     * The moment something ends, shown as date and time.
     */
    public static String formatRemaining(long millis, TimeZone zone) {
        return format(millis, zone);
    }

    /**
     * The time left until millis, in the two largest units.
     */
    public static String formatRemaining(long millis, long nowMillis) {
        return Formatter.formatDuration(millis - nowMillis);
    }

    /**
     * The time passed since millis, in the two largest units.
     */
    public static String formatSince(long millis, long nowMillis) {
        return Formatter.formatDuration(nowMillis - millis);
    }

    /**
     * The distance between millis and now, in the two largest units.
     */
    public static String formatRelative(long millis, long nowMillis) {
        return Formatter.formatDuration(Math.abs(nowMillis - millis));
    }

    /**
     * Seconds in the two largest units, with the unit templates of the "Duration" section: 90000
     * gives "1 day 1 hour" with the templates "%s day" and "%s hour" (each unit has a singular
     * and a plural template, e.g. "day" and "days").
     */
    public static String formatDuration(long seconds, Assets assets) {
        LocalizedStrings strings = new LocalizedStrings(assets, "Duration");
        long rest = Math.max(0, seconds);
        long[] amounts = {
                TimeUnit.SECONDS.toDays(rest),
                TimeUnit.SECONDS.toHours(rest) % 24,
                TimeUnit.SECONDS.toMinutes(rest) % 60,
                rest % 60
        };
        String[] units = {"day", "hour", "minute", "second"};
        StringBuilder text = new StringBuilder();
        int shown = 0;
        for (int i = 0; i < amounts.length && shown < 2; i++) {
            if (amounts[i] == 0) {
                // Zero units are left out, except a lone "0 seconds"; a gap ends the text.
                if (shown > 0) {
                    break;
                }
                if (i < amounts.length - 1) {
                    continue;
                }
            }
            String key = amounts[i] == 1 ? units[i] : units[i] + "s";
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(Formatter.format(strings.get(key), amounts[i]));
            shown++;
        }
        return text.toString();
    }
}
