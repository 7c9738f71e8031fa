// Stand-in for the database functions the SQL calls on the production database: digest,
// UTL_RAW.cast_to_raw and SIEBEL_CRYPT_TOOLKIT.DECRYPT/ENCRYPT, registered as H2 aliases by
// functions.sql. digest is SHA-256; a RAW is shown as hex; ENCRYPT/DECRYPT are AES keyed by the
// SHA-256 of the raw key bytes, with hex text.
package standin.db;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class OracleFunctions {
    public static String digest(String text) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String castToRaw(String text) {
        return HexFormat.of().formatHex(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String encrypt(String value, String rawKey) throws Exception {
        return HexFormat.of().formatHex(cipher(Cipher.ENCRYPT_MODE, rawKey).doFinal(value.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String value, String rawKey) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, rawKey).doFinal(HexFormat.of().parseHex(value)), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String rawKey) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(HexFormat.of().parseHex(rawKey));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
