/*
 * Converts bytes to and from standard Base64 and lowercase two-digit hex.
 */
package cc.quicklogin.common.util;

import java.util.Base64;

public class CodecUtil {

    public static byte[] decode(String base64) {
        return Base64.getDecoder().decode(base64);
    }

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static String toHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // %02x prints a byte in unsigned form, so -1 becomes ff and 10 becomes 0a.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static byte[] fromHex(String hex) {
        // Integer division halves the length, so an odd trailing character is dropped.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // Example: "0aff" gives 10, then 255 narrowed by the cast to -1.
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
