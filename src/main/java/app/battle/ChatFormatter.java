/*
 * Builds the chat line prefix from the message time, a name colour, the upper-cased name, the
 * amount in brackets, an optional traded badge and an optional role tag. The result uses libGDX
 * colour markup, where "[#rrggbb]" pushes a colour, "[]" pops it and "[[" prints a literal
 * bracket. For staff roles, applyNameTag then re-applies the amber tag after every colour reset in
 * the text.
 */
package app.battle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.core.ChatLine;
import app.client.FeatureFlags;
import app.client.GameConstants;
import app.client.ItemText;
import app.client.LocalizedStrings;
import app.client.PlayerColors;
import app.proto.AppearanceData;
import app.proto.ChatProto;
import app.proto.ModerationPackets;
import app.util.Formatter;
import app.util.Language;

/**
 * Formats {@link ChatLine} entries for display in the UI.
 */
public class ChatFormatter {
    /**
     * Shared static formatter printing 24-hour hour and minute, for example 14:05. It is read by
     * every call to formatMessage.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ROOT);
    private static final String colorTagFormat = Formatter.format("#%s", GameConstants.amberColor);
    private static final String nameTagFormat = Formatter.format("[%s]", colorTagFormat);

    /**
     * Produces a prefix such as "14:05 [#aabbcc]NAME[] (3) [#ec407a][[Traded][]: ". The name alone
     * is coloured, and the badge and role tag each carry their own colour.
     */
    public static String formatMessage(ChatLine line, Language language) {
        String time = timeFormat.format(new Date(line.getTimestamp()));
        String color = nameColor(line.getRole(), line.getColor());
        String name = formatUsername(line.getName(), line.getRole());
        String badge = formatBadge(line.isBadge(), language);
        String roleTag = roleTag(line.getMessage(), line.getRole());
        return Formatter.format("%s [%s]%s[] (%s)%s%s: ", time, color, name, line.getAmount(), badge, roleTag);
    }

    /**
     * The amber tag goes in front of the text and replaces every "[]" in it, so that after each
     * coloured fragment the text falls back to amber instead of the default colour. Non-staff text
     * is returned unchanged.
     */
    public static String applyNameTag(ChatLine line, String text) {
        if (FeatureFlags.isStaffRole(line.getRole())) {
            return nameTagFormat + text.replace("[]", nameTagFormat);
        }
        return text;
    }

    /**
     * A tutor gets a tag only on HELP messages. The other three listed roles get their tag on any
     * message type, and any other role gets an empty string.
     */
    private static String roleTag(ChatProto.ChatMessage type, ModerationPackets.Roles.PlayerRole role) {
        boolean isHelpMessage = type.getType() == ChatProto.ChatMessage.ChatMessageType.HELP;
        switch (role) {
            case TUTOR: {
                return isHelpMessage ? " [#4fc3f7][[Tutor][]" : "";
            }
            case VOLUNTEER_AGENT: {
                return " [#fff176][[VA][]";
            }
            case STAFF_COMMUNITY_MANAGER: {
                return " [#ff8a65][[SCM][]";
            }
            case ADMIN: {
                return " [#ba68c8][[MOD][]";
            }
            default: {
                return "";
            }
        }
    }

    /**
     * Staff always show in amber, whatever colour they picked. Anyone else shows in their palette
     * colour, with "#" put in front.
     */
    private static String nameColor(ModerationPackets.Roles.PlayerRole role, AppearanceData.PetColorTable.PetColor color) {
        if (FeatureFlags.isStaffRole(role)) {
            return colorTagFormat;
        } else {
            return "#" + PlayerColors.getPaletteColor(color).toString();
        }
    }

    /**
     * The name is upper-cased with the root locale, so the result does not depend on the device
     * language. Only staff names get the extra styling.
     */
    private static String formatUsername(String name, ModerationPackets.Roles.PlayerRole tag) {
        String formatted = name.toUpperCase(Locale.ROOT);
        if (FeatureFlags.isStaffRole(tag)) {
            return FeatureFlags.styleName(formatted);
        }
        return formatted;
    }

    private static String formatBadge(boolean hasBadge, Language lang) {
        if (hasBadge) {
            return Formatter.format(" [#ec407a][[%s][]", ItemText.localize(lang, LocalizedStrings.tradedText));
        }
        return "";
    }
}
