/*
 * AES helpers whose key is the UTF-8 bytes of a string, so the key must come to 16, 24 or 32
 * bytes. encrypt always uses MODE, while decrypt takes its mode from the caller. Ciphertext
 * travels as Base64 or lowercase hex through CodecUtil.
 */
package cc.quicklogin.common.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    public static final String MODE = "AES/ECB/PKCS5Padding";

    /** Encrypts text with the key's bytes; gives Base64 text when base64 is true, else hex, or null on failure. */
    public static String encrypt(String text, String key, boolean base64) {
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE, key, MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return base64 ? CodecUtil.encode(data) : CodecUtil.toHex(data);
        } catch (Exception e) {
            LogUtil.logException(e);
            return null;
        }
    }

    public static String decrypt(String text, String key, String mode, boolean base64) throws GeneralSecurityException {
        // Malformed Base64 makes decode throw IllegalArgumentException, which is not a
        // GeneralSecurityException.
        byte[] data = base64 ? CodecUtil.decode(text) : CodecUtil.fromHex(text);
        return new String(cipher(Cipher.DECRYPT_MODE, key, mode).doFinal(data), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int opmode, String key, String mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(mode);
        // Example: a 16-character ASCII key gives 16 bytes and so AES-128; non-ASCII characters
        // take more than one byte each.
        cipher.init(opmode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
