/*
 * Builds a fresh, caller-owned header map that marks request bodies as URL-encoded form data, the
 * format CtParamBuilder produces.
 */
package cc.quicklogin.sdk.http;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class HeaderUtil {

    public static Map<String, String> buildHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }
}
