package app.net;

import app.proto.ClientMessage;
import app.proto.ServerProto;

/**
 * The connection to a world server. An optimized connection sends without delay (TCP_NODELAY).
 */
public class ActionQueue extends SecureChannel<ClientMessage.ActionMessage, ServerProto.Message> {

    ActionQueue(String host, int port, boolean optimized) {
        super(host, port, optimized, ServerProto.Message.parser());
    }

}
