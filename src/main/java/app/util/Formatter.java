package app.util;

import com.badlogic.gdx.utils.StringBuilder;

import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * Text helpers for templates and numbers. Templates use "%s" for the next argument, "%d" or
 * "%02d" for the next integer (zero-padded to two digits) and "%%" for a percent sign, so "+%s%%"
 * with 5 gives "+5%". Numbers are grouped by thousands with commas, so
 * 1234567 gives "1,234,567".
 */
public class Formatter {

    public static String format(String template, Object... args) {
        java.lang.StringBuilder text = new java.lang.StringBuilder(template.length() + 16);
        int next = 0;
        for (int i = 0; i < template.length(); i++) {
            char c = template.charAt(i);
            if (c == '%' && i + 1 < template.length()) {
                char kind = template.charAt(i + 1);
                if (kind == '%') {
                    text.append('%');
                    i++;
                    continue;
                }
                if (kind == 's') {
                    text.append(next < args.length ? String.valueOf(args[next]) : "");
                    next++;
                    i++;
                    continue;
                }
                int end = i + 1;
                while (end < template.length() && Character.isDigit(template.charAt(end))) {
                    end++;
                }
                if (end < template.length() && template.charAt(end) == 'd' && next < args.length) {
                    // an integer, as "%d" or zero-padded to a width as "%02d"
                    text.append(String.format(java.util.Locale.ROOT, template.substring(i, end + 1), args[next]));
                    next++;
                    i = end;
                    continue;
                }
            }
            text.append(c);
        }
        return text.toString();
    }

    public static StringBuilder format(long value) {
        return formatNumber(value);
    }

    public static StringBuilder formatNumber(long value) {
        String digits = Long.toString(Math.abs(value));
        StringBuilder text = new StringBuilder(digits.length() + 8);
        if (value < 0) {
            text.append('-');
        }
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                text.append(',');
            }
            text.append(digits.charAt(i));
        }
        return text;
    }

    /**
     * A price in cents, shown with two decimals: 999 gives "9.99".
     */
    public static String formatPrice(long cents) {
        long whole = cents / 100;
        long rest = Math.abs(cents % 100);
        return formatNumber(whole).toString() + (rest < 10 ? ".0" : ".") + rest;
    }

    /**
     * Milliseconds as the two largest units: 90061000 gives "1d 1h", 61000 gives "1m 1s".
     */
    public static String formatDuration(long millis) {
        long seconds = TimeUnit.MILLISECONDS.toSeconds(Math.max(0, millis));
        long days = seconds / 86400;
        long hours = seconds / 3600 % 24;
        long minutes = seconds / 60 % 60;
        long rest = seconds % 60;
        if (days > 0) {
            return hours > 0 ? days + "d " + hours + "h" : days + "d";
        }
        if (hours > 0) {
            return minutes > 0 ? hours + "h " + minutes + "m" : hours + "h";
        }
        if (minutes > 0) {
            return rest > 0 ? minutes + "m " + rest + "s" : minutes + "m";
        }
        return rest + "s";
    }

    /**
     * Joins the names of the items with ", ".
     */
    public static <T> String join(Iterable<T> items, Function<T, String> name) {
        java.lang.StringBuilder text = new java.lang.StringBuilder();
        for (T item : items) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(name.apply(item));
        }
        return text.toString();
    }

    /**
     * Counts characters as the player sees them, so an emoji made of a surrogate pair counts once.
     */
    public static int lengthOf(CharSequence text) {
        return Character.codePointCount(text, 0, text.length());
    }
}
