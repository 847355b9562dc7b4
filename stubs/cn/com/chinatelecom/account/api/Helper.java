/*
 * Supplies three static calls: cepahsul returns a system property and ignores its argument, dnepah
 * builds the request body and key, and dnepmret decrypts.
 */
package cn.com.chinatelecom.account.api;

import android.content.Context;

import cc.quicklogin.common.util.AesUtil;
import cc.quicklogin.common.util.CodecUtil;
import cc.quicklogin.sdk.model.CtAuthConfig;
import cc.quicklogin.sdk.model.CtAuthParams;
import cc.quicklogin.sdk.model.CtAuthResult;
import cc.quicklogin.sdk.telecom.api.CtParamBuilder;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Stand-in for the telecom account SDK's Helper: the three static calls the SDK makes by reflection. */
public class Helper {

    public static final String URL_PROPERTY = "ctaccount.presdk.url";

    public static String cepahsul(boolean https) {
        return System.getProperty(URL_PROPERTY);
    }

    public static String dnepah(Context context, String appId, String appSecret, String scene, int timeout,
                                boolean a, boolean b, String extra) throws Exception {
        CtAuthConfig config = new CtAuthConfig();
        config.setAppId(appId);
        config.setAppSecret(appSecret);
        CtAuthResult result = new CtAuthResult();
        CtParamBuilder.build(result, config, 3);
        CtAuthParams params = result.getAuthParams();
        return new JSONObject().put("p", params.getBody()).put("k", params.getKey()).toString();
    }

    public static byte[] dnepmret(byte[] data, String key) throws Exception {
        return AesUtil.decrypt(CodecUtil.encode(data), key, AesUtil.MODE, true).getBytes(StandardCharsets.UTF_8);
    }
}
