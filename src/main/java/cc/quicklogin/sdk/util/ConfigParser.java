/*
 * Turns server JSON into stored settings and operator credentials. saveConfig writes
 * ct_api_config, ct_sdk_config and config_version to SdkStore, and pkv and pkcr to DeviceCookie.
 * parseOperatorConfig reads an appId and appSecret pair from a JSON string, such as one of the
 * stored configs.
 */
package cc.quicklogin.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import cc.quicklogin.common.net.AppInfo;
import cc.quicklogin.common.util.DeviceCookie;
import cc.quicklogin.sdk.model.OperatorConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParser {

    public static void saveConfig(Context context, String body, AppInfo appInfo) throws JSONException {
        // Unparsable JSON throws here, before anything is stored. A missing key is stored as an
        // empty string or 0, because optString and optInt supply those defaults.
        JSONObject config = new JSONObject(body);
        SdkStore sdkStore = SdkStore.getInstance(context);
        sdkStore.setCtApiConfig(config.optString("ct_api_config"));
        sdkStore.setCtSdkConfig(config.optString("ct_sdk_config"));
        sdkStore.setConfigVersion(config.optInt("config_version"));
        DeviceCookie deviceCookie = DeviceCookie.getInstance(context);
        deviceCookie.setPkv(config.optString("pkv"));
        deviceCookie.setPkcr(config.optString("pkcr"));
    }

    public static OperatorConfig parseOperatorConfig(String json) throws JSONException {
        // Null or empty input, such as SdkStore's empty default, returns null without parsing.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONObject config = new JSONObject(json);
        String appId = config.optString("appId");
        String appSecret = config.optString("appSecret");
        // Both values must be present and non-empty, and a missing key reads as empty through
        // optString.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
            return null;
        }
        return new OperatorConfig(appId, appSecret);
    }
}
