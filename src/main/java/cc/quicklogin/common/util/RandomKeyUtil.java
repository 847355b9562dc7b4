/*
 * Generates a 16-character key drawn uniformly with SecureRandom from 62 letters and digits. Those
 * 16 ASCII characters make 16 UTF-8 bytes, a valid AES-128 key for AesUtil.
 */
package cc.quicklogin.common.util;

import java.security.SecureRandom;

public class RandomKeyUtil {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generate() {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return key.toString();
    }
}
