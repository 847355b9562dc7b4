/*
 * Builds and sends an encrypted debug-log report. The constructor takes the caller's params, moves
 * their "key" value into a field, and adds device details and the buffered logs. It then
 * AES-encrypts the JSON and wraps it as "info" in the body. getHeaders later puts the stored key
 * into the request headers, so the key travels only as a header. A response clears the log buffer,
 * while a failure leaves it as it is, so those logs stay available for a later report.
 */
package cc.quicklogin.sdk.request;

import android.content.Context;
import android.os.Build;

import cc.quicklogin.common.exception.WebException;
import cc.quicklogin.common.net.BaseRequest;
import cc.quicklogin.common.net.HttpResponse;
import cc.quicklogin.common.net.RequestListener;
import cc.quicklogin.common.util.AesUtil;
import cc.quicklogin.common.util.LogUtil;
import cc.quicklogin.sdk.util.DeviceIdUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 上报调试日志
 */
public class DebugLogReportRequest extends BaseRequest {

    private String key;

    public DebugLogReportRequest(Context context, JSONObject sdkParams, RequestListener responseListener) {
        super(context, "log/sdk/login/debug/report", sdkParams, responseListener);

        JSONObject jsonObject = new JSONObject();
        try {
            // 日志上报
            key = sdkParams.optString("key");
            // Removing the key before serialization keeps it out of the encrypted payload.
            sdkParams.remove("key");
            sdkParams.put("platform", 1);
            sdkParams.put("model", Build.MODEL);
            sdkParams.put("device_id", DeviceIdUtil.getDeviceId(context));
            sdkParams.put("detail", LogUtil.getLogs());

            String param = sdkParams.toString();
            // Encrypts with whatever security key the app info holds at this point, which
            // SdkConfigRequest's constructor sets.
            String enParam = AesUtil.encrypt(param, getAppInfo().getSecurityKey(), true);
            jsonObject.put("info", enParam);

            setBody(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(HttpResponse httpClientResponse) {

        // 清除日志
        LogUtil.clearLogs();

        LogUtil.debug("LogReportRequest, response:" + httpClientResponse.toString());
    }

    @Override
    public void onFailure(WebException e) {

    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public Map<String, String> getHeaders() {

        Map<String, String> headers = new HashMap<>();
        headers.put("sdkVersion", "2.0.2");
        headers.put("key", key);
        headers.put("type", "1");
        headers.put("encrypt", "2");

        return headers;
    }
}
