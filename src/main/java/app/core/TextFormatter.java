/*
 * Builds display text for watch-response groups. Each group sits inside brackets and lists its
 * items, each a name followed by an optional detail in parentheses. When standalone is true, every
 * piece is wrapped in libGDX colour markup and the opening bracket is written as "[[", which that
 * markup reads as a literal bracket; otherwise the output is plain text.
 */
package app.core;

import com.badlogic.gdx.graphics.Color;

import java.util.Collection;

import app.util.Colors2;
import app.util.Formatter;

import app.proto.ServerMessage.WatchResponse.Section.Group;
import app.proto.ServerMessage.WatchResponse.Section.Group.Item;

public class TextFormatter {

    private static String formatLines(final Group group, final boolean standalone) {
        return Formatter.join(group.getItemsList(), item -> formatEntry(standalone, item));
    }

    private static String formatItem(final Item item, final boolean standalone) {
        final String name = wrapColor(item.getName(), Colors2.HIGHLIGHT, standalone);
        // An empty detail gives just the name. Without markup, name "Sword" with detail "3" gives
        // "Sword (3)".
        if (item.getDetail().isEmpty()) {
            return name;
        } else {
            final String level = " (" + wrapColor(item.getDetail(), Colors2.DETAIL, standalone) + ")";
            return name + level;
        }
    }

    public static String formatCollection(final Collection<Group> groups, final boolean standalone) {
        return Formatter.join(groups, group -> formatGroup(standalone, group));
    }

    private static String formatEntry(final boolean standalone, final Item item) {
        return formatItem(item, standalone);
    }

    private static String formatGroup(final boolean standalone, final Group group) {
        final StringBuilder builder = new StringBuilder();
        final String open = standalone ? "[[" : "[";
        final Color bracket = Colors2.BRACKET;
        builder.append(wrapColor(open, bracket, standalone));
        builder.append(formatLines(group, standalone));
        builder.append(wrapColor("]", bracket, standalone));
        return builder.toString();
    }

    private static String wrapColor(final String text, final Color color, final boolean standalone) {
        // Color.toString gives hex RRGGBBAA, so pure red wraps text as "[#ff0000ff]text[]", and
        // "[]" restores the previous colour.
        return standalone ? "[#" + color.toString() + "]" + text + "[]" : text;
    }

}
