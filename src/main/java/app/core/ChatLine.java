package app.core;

import app.proto.AppearanceData.PetColorTable.PetColor;
import app.proto.CaptchaProto;
import app.proto.ChatProto;
import app.proto.ChatProto.Moderation;
import app.proto.ModerationPackets.Roles.PlayerRole;

/**
 * A line of chat as the chat shows it: who wrote it and when, in which channel, and its
 * moderation state. A line heard on the map has only its author and text.
 */
public class ChatLine {
    private final String name;
    private final String text;
    private final long timestamp;
    private final PlayerRole role;
    private final PetColor color;
    private final boolean badge;
    private final ChatProto.ChatMessage message;
    private final CaptchaProto.Quest quest;
    private final int amount;
    private final Moderation.ModerationState moderationState;
    private final Moderation.MuteInfo muteInfo;

    /**
     * A line written in a channel (the default instance for a line heard on the map); a request for
     * help carries its quest.
     */
    public ChatLine(String name, String text, ChatProto.ChatMessage message, CaptchaProto.Quest quest) {
        this.name = name;
        this.text = text;
        this.timestamp = System.currentTimeMillis();
        this.role = PlayerRole.UNKNOWN;
        this.color = PetColor.UNKNOWN;
        this.badge = false;
        this.message = message;
        this.quest = quest;
        this.amount = 0;
        this.moderationState = Moderation.ModerationState.UNKNOWN;
        this.muteInfo = Moderation.MuteInfo.getDefaultInstance();
    }

    /**
     * The author's name.
     */
    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    /**
     * When the line arrived, in milliseconds.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public PlayerRole getRole() {
        return role;
    }

    /**
     * The colour of the author's name.
     */
    public PetColor getColor() {
        return color;
    }

    public boolean isBadge() {
        return badge;
    }

    /**
     * The channel the line was written in.
     */
    public ChatProto.ChatMessage getMessage() {
        return message;
    }

    /**
     * The quest a request for help asks about; null on other lines.
     */
    public CaptchaProto.Quest getQuest() {
        return quest;
    }

    /**
     * The author's level.
     */
    public int getAmount() {
        return amount;
    }

    public Moderation.ModerationState getModerationState() {
        return moderationState;
    }

    public Moderation.MuteInfo getMuteInfo() {
        return muteInfo;
    }
}
