/*
 * Makes one new secp256r1 key pair per instance and shares it between two users. The codec derives
 * the connection key from this pair and the server key, which is read from the asset on each
 * construction. The signer uses the private half, so every new instance means new keys.
 */
package app.crypto;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;

/**
 * The keys of one connection: a new EC key pair, with the codec and the signer built on it.
 */
public class ConnectionSecurity {

    private final CryptoCodec codec;
    private final Signer signer;

    public ConnectionSecurity() {
        KeyPair keyPair = generateKeyPair();
        codec = new CryptoCodec(keyPair, CryptoCodec.readServerKey());
        signer = new Signer(keyPair.getPrivate());
    }

    public static KeyPair generateKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            // Wraps the checked error, for example when EC is unavailable, so construction fails
            // with an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    public CryptoCodec getCodec() {
        return codec;
    }

    public Signer getSigner() {
        return signer;
    }

}
