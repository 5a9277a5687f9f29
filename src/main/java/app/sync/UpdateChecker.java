/*
 * Performs the version and identity handshake: it sends the device info with the client's public
 * key and a fresh random nonce. It then checks the server's update status and signature. The
 * outcome is returned as an exception object, or as null on success, and is never thrown. After
 * checkUpdate, getNonce gives the nonce just sent and isPatchMismatch tells whether the server
 * accepted the client with a patch mismatch.
 */
package app.sync;

import app.crypto.CryptoCodec;

import app.connection.InvalidFingerprintException;
import app.connection.OldVersionException;
import app.connection.ServerUpdatingException;
import app.net.PendingRequest;
import app.net.SecureChannel;
import app.protocol.ClientProtocol.ClientRequest;
import app.protocol.ClientProtocol.ServerResponse;

import com.google.protobuf.ByteString;

import java.security.SecureRandom;

public class UpdateChecker {

    private final SecureChannel<?, ?> connection;
    private final SecureChannel<?, ?> queue;
    private final CryptoCodec client;
    private long nonce;
    /**
     * Set only when the signature verifies; an early error return leaves the value from the
     * previous check.
     */
    private boolean patchMismatch;

    public UpdateChecker(CryptoCodec client, SecureChannel<?, ?> connection, SecureChannel<?, ?> queue) {
        this.client = client;
        this.connection = connection;
        this.queue = queue;
    }

    private Exception sendUpdateRequest(ClientRequest.DeviceInfo.Builder builder) throws Exception {
        nonce = new SecureRandom().nextLong();
        // The caller's builder is modified in place with the key and nonce before it is built.
        ClientRequest.DeviceInfo deviceInfo = builder.setPublicKey(ByteString.copyFrom(client.getPublicKey())).setNonce(nonce).build();
        ClientRequest request = ClientRequest.newBuilder().setDeviceInfo(deviceInfo).build();
        queue.enqueue(new PendingRequest(request, 0));
        // The request goes out on the queue channel while the reply is awaited on the connection
        // channel.
        byte[] responseBytes = connection.receive().getData();

        ServerResponse.UpdateResponse updateResponse = ServerResponse.parseFrom(responseBytes).getUpdateResponse();

        // Status checks run before the signature check, so an old version or a server update is
        // reported even when the signature would fail.
        if (updateResponse.getStatus() == ServerResponse.UpdateResponse.UpdateStatus.OLD_CLIENT_VERSION) {
            return new OldVersionException();
        }
        if (updateResponse.getStatus() == ServerResponse.UpdateResponse.UpdateStatus.SERVER_UPDATING) {
            return new ServerUpdatingException();
        }
        if (updateResponse.getStatus() == ServerResponse.UpdateResponse.UpdateStatus.OTHER_ERROR) {
            return new Exception();
        }
        // Any status other than the three error codes reaches here, and only a signature that
        // client.verify accepts counts as success.
        if (!client.verify(updateResponse.getSignature())) {
            return new InvalidFingerprintException();
        } else {
            patchMismatch = updateResponse.getStatus() == ServerResponse.UpdateResponse.UpdateStatus.SUCCESSFUL_BUT_PATCH_MISMATCH;
        }
        return null;
    }

    public long getNonce() {
        return nonce;
    }

    public boolean isPatchMismatch() {
        return patchMismatch;
    }

    public Exception checkUpdate(ClientRequest.DeviceInfo.Builder builder) {
        try {
            return sendUpdateRequest(builder);
        } catch (Exception e) {
            return e;
        }
    }
}
