package app.crypto;

import com.badlogic.gdx.Gdx;
import com.google.protobuf.ByteString;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The codec of one connection. Its key pair is the connection's own; the server's public key is the
 * {@code server_key} asset. Both sides derive the same AES key from the two (ECDH), so {@link #encrypt}
 * output is read by the server and server-encrypted data by {@link #decrypt}.
 */
public class CryptoCodec {

    private static final String SERVER_KEY_ASSET = "server_key";
    private static final int IV_LENGTH = 12;

    private final KeyPair keyPair;
    private final PublicKey serverKey;
    private final SecretKeySpec secretKey;
    private final SecureRandom random = new SecureRandom();

    public CryptoCodec(KeyPair keyPair, PublicKey serverKey) {
        this.keyPair = keyPair;
        this.serverKey = serverKey;
        this.secretKey = deriveKey(keyPair, serverKey);
    }

    /**
     * Reads the server's public key: Base64 of its X.509 encoding.
     */
    public static PublicKey readServerKey() {
        String text = Gdx.files.internal(SERVER_KEY_ASSET).readString("UTF-8").trim();
        try {
            return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(text)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The AES key that a connection's two ends share: SHA-256 of the ECDH secret.
     */
    public static SecretKeySpec deriveKey(KeyPair own, PublicKey other) {
        try {
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(own.getPrivate());
            agreement.doPhase(other, true);
            byte[] secret = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
            return new SecretKeySpec(secret, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] getPublicKey() {
        return keyPair.getPublic().getEncoded();
    }

    /**
     * Checks the server's handshake signature, which covers this codec's public key.
     */
    public boolean verify(ByteString signature) {
        try {
            Signature verifier = Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(serverKey);
            verifier.update(getPublicKey());
            return verifier.verify(signature.toByteArray());
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /**
     * AES-GCM under the shared key; the output is the random IV followed by the ciphertext.
     */
    public byte[] encrypt(byte[] data) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(data);
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reverses {@link #encrypt}. Data that was not sealed under the shared key throws
     * IllegalArgumentException.
     */
    public byte[] decrypt(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalArgumentException("Data cannot be decrypted", e);
        }
    }

    /**
     * SHA-256 of the bytes as lowercase hex.
     */
    public String hash(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

}
