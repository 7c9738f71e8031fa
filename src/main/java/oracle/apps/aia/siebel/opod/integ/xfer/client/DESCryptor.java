package oracle.apps.aia.siebel.opod.integ.xfer.client;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES with the key string the server sends at login. Encrypted text is Base64, so it passes
 * through writeUTF unchanged.
 */
public class DESCryptor {

    private SecretKey key;

    /**
     * The key string must have at least eight bytes; the first eight make the DES key.
     */
    public DESCryptor(String keyString) throws GeneralSecurityException {
        key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyString.getBytes(StandardCharsets.UTF_8)));
    }

    public String encrypt(String s) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(s.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("DES encryption failed", e);
        }
    }

    public String decrypt(String s) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(s)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("DES decryption failed", e);
        }
    }

    private Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, key);
        return cipher;
    }
}
