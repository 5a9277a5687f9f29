// Stands in for the game servers' handshake: the version check signed with the server's key, and the
// channel check.
package server;

import app.crypto.CryptoCodec;
import app.crypto.Signer;
import app.protocol.ClientProtocol.ClientRequest;
import app.protocol.ClientProtocol.ServerResponse;
import app.protocol.ClientProtocol.ServerResponse.ChannelResponse;
import app.protocol.ClientProtocol.ServerResponse.UpdateResponse;

import com.google.protobuf.ByteString;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * The handshake that all three stand-in servers share. The client's version is compared with the
 * one set here: a lower major.minor is refused, another patch is accepted with a mismatch flag.
 */
public class Handshake {

    /**
     * The stand-in's own key pair; the client reads its public half from the {@code server_key} asset.
     */
    private static final String PUBLIC_KEY =
            "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEM1xM9vvThjJ/iURmVCuCl6CXhDc8/PP8XQggPNyPjYvLclfCGeGV4OfwWwkGcQ91lpKn9FLh1u+XRijeajkOvA==";
    private static final String PRIVATE_KEY =
            "MEECAQAwEwYHKoZIzj0CAQYIKoZIzj0DAQcEJzAlAgEBBCAnLs/T9bD370SLWiglD0zJfz3M1TYidHW4F8U00zt6NQ==";

    private final KeyPair keyPair;
    private volatile int[] version;
    private volatile boolean updating;

    public Handshake() {
        this(readKeyPair());
    }

    public Handshake(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    private static KeyPair readKeyPair() {
        try {
            KeyFactory factory = KeyFactory.getInstance("EC");
            return new KeyPair(
                    factory.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY))),
                    factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The current client version; until it is set every version is accepted.
     */
    public void setVersion(int major, int minor, int patch) {
        version = new int[] {major, minor, patch};
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    ServerResponse answer(Connection connection, ClientRequest.DeviceInfo info) throws GeneralSecurityException {
        PublicKey clientKey = KeyFactory.getInstance("EC")
                .generatePublic(new X509EncodedKeySpec(info.getPublicKey().toByteArray()));
        connection.setKeys(clientKey, new CryptoCodec(keyPair, clientKey));
        UpdateResponse.UpdateStatus status = statusFor(info);
        connection.setVersionAccepted(status == UpdateResponse.UpdateStatus.SUCCESSFUL
                || status == UpdateResponse.UpdateStatus.SUCCESSFUL_BUT_PATCH_MISMATCH);
        byte[] signature = new Signer(keyPair.getPrivate()).sign(info.getPublicKey().toByteArray());
        return ServerResponse.newBuilder()
                .setUpdateResponse(UpdateResponse.newBuilder()
                        .setStatus(status)
                        .setSignature(ByteString.copyFrom(signature)))
                .build();
    }

    private UpdateResponse.UpdateStatus statusFor(ClientRequest.DeviceInfo info) {
        int[] current = version;
        if (current != null) {
            int major = Integer.compare(info.getMajorVersion(), current[0]);
            if (major < 0 || major == 0 && info.getMinorVersion() < current[1]) {
                return UpdateResponse.UpdateStatus.OLD_CLIENT_VERSION;
            }
        }
        if (updating) {
            return UpdateResponse.UpdateStatus.SERVER_UPDATING;
        }
        if (current != null && info.getPatchVersion() != current[2]) {
            return UpdateResponse.UpdateStatus.SUCCESSFUL_BUT_PATCH_MISMATCH;
        }
        return UpdateResponse.UpdateStatus.SUCCESSFUL;
    }

    /**
     * A channel is valid when the client names its app id.
     */
    ServerResponse answer(Connection connection, ClientRequest.AppInfo info) {
        boolean valid = connection.isVersionAccepted() && !info.getAppId().isEmpty();
        connection.setReady(valid);
        return ServerResponse.newBuilder()
                .setChannelResponse(ChannelResponse.newBuilder()
                        .setCode(valid ? ChannelResponse.ChannelCode.VALID_CHANNEL : ChannelResponse.ChannelCode.INVALID_CHANNEL))
                .build();
    }

}
