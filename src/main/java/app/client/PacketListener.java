/*
 * Callbacks for a packet stream's start, stop, chat packets and text messages.
 */
package app.client;

import app.proto.ChatMessage;

public interface PacketListener
{
    void onPacket(ChatMessage response);

    void onMessage(String message);

    void onStart();

    void onStop();
}
