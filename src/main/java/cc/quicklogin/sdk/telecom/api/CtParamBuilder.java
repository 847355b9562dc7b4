/*
 * Builds the params for one request. It generates a random key, encrypts it to hex under the app
 * secret, and URL-encodes appId, type and that hex into a form body.
 */
package cc.quicklogin.sdk.telecom.api;

import android.net.Uri;

import cc.quicklogin.common.util.AesUtil;
import cc.quicklogin.common.util.RandomKeyUtil;
import cc.quicklogin.sdk.model.CtAuthConfig;
import cc.quicklogin.sdk.model.CtAuthParams;
import cc.quicklogin.sdk.model.CtAuthResult;

public class CtParamBuilder {

    /** Sets the result's params: a fresh key, and a form body carrying it encrypted under the app secret. */
    public static void build(CtAuthResult result, CtAuthConfig config, int type) {
        String key = RandomKeyUtil.generate();
        String encryptedKey = AesUtil.encrypt(key, config.getAppSecret(), false);
        // An AES failure, such as a secret of the wrong byte length, returns early and leaves the
        // result's params as they were.
        if (encryptedKey == null) {
            return;
        }
        // getEncodedQuery gives the form without a leading question mark, for example
        // appId=a1&type=1&key followed by "=" and the hex, which needs no escaping.
        String body = new Uri.Builder()
                .appendQueryParameter("appId", config.getAppId())
                .appendQueryParameter("type", String.valueOf(type))
                .appendQueryParameter("key", encryptedKey)
                .build().getEncodedQuery();
        // The plain key goes back to the caller alongside the body that holds its encrypted form.
        result.setAuthParams(new CtAuthParams(key, body));
    }
}
