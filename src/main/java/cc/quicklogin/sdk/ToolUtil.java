/*
 * Signs text by hashing it together with a key.
 */
package cc.quicklogin.sdk;

import cc.quicklogin.common.util.CodecUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ToolUtil {

    /** SHA-256 of the text joined with the key, in hex. */
    public String sign(String text, String key) {
        try {
            // Example: text a=1 with key k hashes the UTF-8 string a=1&k, and the 32-byte digest
            // becomes 64 hex characters.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((text + "&" + key).getBytes(StandardCharsets.UTF_8));
            return CodecUtil.toHex(digest);
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide SHA-256, so this exception is not expected.
            throw new IllegalStateException(e);
        }
    }
}
