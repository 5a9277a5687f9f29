package app.crypto;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * Signs with a connection's private key; the server checks it against the public key that the
 * connection sent in its handshake.
 */
public class Signer {

    private final PrivateKey privateKey;

    public Signer(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    public byte[] sign(byte[] data) {
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(privateKey);
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

}
