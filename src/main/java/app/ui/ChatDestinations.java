/*
 * Provides the fixed list of chat destinations: one ChatMessage per message type, with LANGUAGE
 * expanded into one message per language key. It also offers helpers that label a destination and
 * flag the help, language and trade types as special. The list is built once when the class loads
 * and is shared through a public static field.
 */
package app.ui;

import app.assets.Assets;
import app.common.Credentials.Info.CredentialsKey;
import app.client.ProtoTypeLabelLoader;
import app.proto.ChatProto.ChatMessage;
import app.proto.ChatProto.ChatMessage.ChatMessageType;
import app.util.AdminResponseText;

import com.badlogic.gdx.utils.Array;

public class ChatDestinations {

    /**
     * Built at class load. UNKNOWN message types and UNKNOWN language keys are skipped, so neither
     * appears as a destination.
     */
    public static final Array<ChatMessage> destinations = buildDestinations();

    private static Array<ChatMessage> buildDestinations() {
        Array<ChatMessage> array = new Array<>();
        for (ChatMessageType type : ChatMessageType.values() ) {
            if (type == ChatMessageType.UNKNOWN) {
                continue;
            }
            array.addAll(buildDestinationsFor(type));
        }
        return array;
    }

    private static Array<ChatMessage> buildDestinationsFor(ChatMessageType type) {
        ChatMessage.Builder builder = ChatMessage.newBuilder()
                .setType(type);

        if (type != ChatMessageType.LANGUAGE) {
            return Array.with(builder.build());
        }

        // Language channels get one destination per known language.
        Array<ChatMessage> array = new Array<>();

        CredentialsKey[] keys = CredentialsKey.values();
        for (CredentialsKey key : keys) {
            if (key == CredentialsKey.UNKNOWN) {
                continue;
            }
            // The same builder is reused, so each build captures the language just set, and
            // entries differ only in that field.
            array.add(builder
                    .setLanguage(key)
                    .build());
        }
        return array;
    }

    /**
     * Language destinations are labelled by their language key through the default loader. Every
     * other type is labelled by type through the ChatCanonicalDestination loader. Both loaders are
     * created anew on each call.
     */
    public static String destinationLabel(ChatMessage destination, Assets context) {
        AdminResponseText loader = new ProtoTypeLabelLoader(context);
        AdminResponseText canonicalLoader = new ProtoTypeLabelLoader(context, "ChatCanonicalDestination");

        ChatMessageType type = destination.getType();

        if (type == ChatMessageType.LANGUAGE) {
            return loader.getLabel(destination.getLanguage());
        } else {
            return canonicalLoader.getLabel(type);
        }
    }

    public static boolean isSpecialDestination(ChatMessageType type) {
        return type == ChatMessageType.HELP ||
                type == ChatMessageType.LANGUAGE ||
                type == ChatMessageType.TRADE;
    }
}
