package util;

import app.proto.ChatProto.ChatMessage;
import app.proto.ChatProto.ChatMessage.ChatMessageType;

/**
 * The name of a chat channel: its type's name, and for a language channel its language's name
 * after a hyphen, e.g. "LOCAL" or "LANGUAGE-ENGLISH". Two channels with one name are one channel.
 */
public final class EnumNames {

    private final String name;

    private EnumNames(String name) {
        this.name = name;
    }

    public static EnumNames of(ChatMessage channel) {
        return new EnumNames(nameOf(channel));
    }

    public static String nameOf(ChatMessage channel) {
        if (channel.getType() == ChatMessageType.LANGUAGE) {
            return channel.getType().name() + "-" + channel.getLanguage().name();
        }
        return channel.getType().name();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof EnumNames && ((EnumNames) other).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
