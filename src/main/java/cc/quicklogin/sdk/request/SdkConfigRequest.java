/*
 * Fetches the SDK configuration. The constructor fills the caller's params with app, device and
 * network details and encrypts them with a freshly generated AES key, which it also stores in the
 * app info. It builds a body that carries the cipher text, some plain fields and a signature.
 * onResponse parses the reply. Only code 0 with a non-empty body saves the config, updates the
 * SdkStore flags, starts background device collection and calls onSuccess; every other outcome
 * goes through notifyFailure.
 */
package cc.quicklogin.sdk.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cc.quicklogin.common.exception.WebException;
import cc.quicklogin.common.net.BaseRequest;
import cc.quicklogin.common.net.HttpResponse;
import cc.quicklogin.common.net.RequestListener;
import cc.quicklogin.common.util.AesUtil;
import cc.quicklogin.common.util.DeviceCookie;
import cc.quicklogin.common.util.DeviceInfo;
import cc.quicklogin.common.util.LogUtil;
import cc.quicklogin.common.util.RandomKeyUtil;
import cc.quicklogin.sdk.ToolUtil;
import cc.quicklogin.sdk.error.SdkErrors;
import cc.quicklogin.sdk.util.ConfigParser;
import cc.quicklogin.sdk.util.DeviceIdUtil;
import cc.quicklogin.sdk.util.NetworkUtil;
import cc.quicklogin.sdk.util.SdkStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkConfigRequest extends BaseRequest {

    private final SdkStore sdkStore;

    public SdkConfigRequest(Context context, JSONObject sdkParams, RequestListener responseListener) {
        super(context, "uaid/v2/auth/precheck/config", sdkParams, responseListener);
        // The shared SdkStore supplies the config version for the body and is updated after a
        // successful response.
        this.sdkStore = SdkStore.getInstance(this.context);

        try {
            // One timestamp string goes into the encrypted params, the plain body and the signed
            // string, so all three match.
            String timestamp = String.valueOf(System.currentTimeMillis());

            sdkParams.put("api_version", "1.0");
            sdkParams.put("auth", getAppInfo().getAuth());
            sdkParams.put("sdk_version", "2.0.2");
            sdkParams.put("timestamp", timestamp);
            sdkParams.put("timezone", DeviceInfo.getInstance(context).getTimezone());

            JSONObject deviceObject = new JSONObject();
            deviceObject.put("os", 1);
            deviceObject.put("os_version", Build.VERSION.RELEASE);
            deviceObject.put("model", Build.MODEL);
            deviceObject.put("manufacturer", Build.MANUFACTURER);
            deviceObject.put("device_type", DeviceInfo.getInstance(context).getDeviceType());
            deviceObject.put("screen_width", DeviceInfo.getInstance(context).getScreenWidth());
            deviceObject.put("screen_height", DeviceInfo.getInstance(context).getScreenHeight());
            deviceObject.put("device_id", DeviceIdUtil.getDeviceId(context));
            deviceObject.put("imei", DeviceInfo.getInstance(context).getImei());
            deviceObject.put("android_id", DeviceInfo.getInstance(context).getAndroidId());
            deviceObject.put("oaid", getAppInfo().getOaid());
            sdkParams.put("device", deviceObject);

            JSONObject networkObject = new JSONObject();
            networkObject.put("connect_type", NetworkUtil.getConnectType(context));
            networkObject.put("carrier", String.valueOf(NetworkUtil.getCarrier(context).getType()));
            sdkParams.put("network", networkObject);

            JSONObject jsonObject = new JSONObject();
            // Only entries added to sdkParams before this line end up in the encrypted "info".
            String param = sdkParams.toString();
            LogUtil.debug("params==" + sdkParams.toString());

            String aesKey = RandomKeyUtil.generate();
            // jsonObject is still empty here, so optString always falls back to aesKey, and the
            // new random key becomes the app info's security key for later encryption.
            getAppInfo().setSecurityKey(jsonObject.optString("securityKey", aesKey));

            String enparam = AesUtil.encrypt(param, getAppInfo().getSecurityKey(), true);
            jsonObject.put("info", enparam);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("platform", 1);
            jsonObject.put("encrypt", "2");

            DeviceCookie deviceCookie = DeviceCookie.getInstance(context);
            String pkv = deviceCookie.getPkv();
            int pkvNum = 1;
            // pkvNum defaults to 1. A stored value such as "3:x" splits into two parts and yields
            // 3, while a value with no colon keeps 1. A non-numeric first part makes parseInt
            // throw NumberFormatException, which the JSONException catch below does not handle.
            if (!TextUtils.isEmpty(pkv)) {
                String[] split = TextUtils.split(pkv, ":");
                if (split.length > 1) {
                    pkvNum = Integer.parseInt(split[0]);
                }
            }

            jsonObject.put("pkv", pkvNum);
            sdkParams.put("pkcr", deviceCookie.getPkcr());

            jsonObject.put("sdk_version", "2.0.2");
            jsonObject.put("config_version", sdkStore.getConfigVersion());

            jsonObject.put("app_version", DeviceInfo.getInstance(context).getAppVersion());

            // 签名
            String signStr = timestamp + "&1&2.0.2";
            // With timestamp "123" the signed string is "123&1&2.0.2". It is signed with the
            // params' "key" value, or with an empty key when that value is absent.
            String signKey = sdkParams.optString("key", "");
            String signedStr = new ToolUtil().sign(signStr, signKey);
            jsonObject.put("sign", signedStr);
            setBody(jsonObject);

        } catch (JSONException e) {
            // If any JSON put fails, setBody is never reached.
            e.printStackTrace();
        }
    }

    private void notifyFailure(WebException exception) {
        // Marks the request failed before telling the listener; with a null listener the
        // notification is simply skipped.
        setFailed(true);

        if (getListener() != null) {
            getListener().onFailure(exception);
        }
    }

    private void notifySuccess(String data) {
        if (getListener() != null) {
            getListener().onSuccess(data);
        }
    }

    @Override
    public void onResponse(HttpResponse httpClientResponse) {
        try {
            String res = httpClientResponse.getBody();
            JSONObject configObj = new JSONObject(res);
            // A missing code reads as -1, so only an explicit 0 counts as success.
            int code = configObj.optInt("code", -1);
            String msg = configObj.optString("msg", "无错误信息返回");
            if (code == 0) {
                // 解析，并写入缓存
                String body = configObj.optString("body");
                if (!TextUtils.isEmpty(body)) {
                    ConfigParser.saveConfig(this.context, body, getAppInfo());

                    sdkStore.onConfigUpdated();
                    sdkStore.setConfigInvalid(false);

                    // Device collection runs on its own thread, so onSuccess is not held up by it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DeviceInfo.getInstance(context).collect(context);
                        }
                    }).start();

                    // The listener receives the whole raw response text, not just the body field.
                    notifySuccess(res);
                } else {
                    LogUtil.error("get config info error, body is empty. code:" + code + ",msg:" + msg);
                    notifyFailure(SdkErrors.CONFIG_ERROR.setMsg("get config info error, body is empty. code:" + code + ",msg:" + msg));
                }
            } else {
                LogUtil.error("get config info error. code:" + code + ",msg:" + msg);
                notifyFailure(SdkErrors.CONFIG_ERROR.setMsg("get config info error. code:" + code + ",msg:" + msg));
            }

        } catch (Exception e) {
            // Any exception, such as a response body that is not JSON, is reported as CONFIG_ERROR
            // carrying the exception message.
            LogUtil.error("get config info error. msg: " + e.getMessage());
            LogUtil.logException(e);

            notifyFailure(SdkErrors.CONFIG_ERROR.setMsg(e.getMessage()));
        }
    }

    @Override
    public void onFailure(WebException e) {
        notifyFailure(e);
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public int getRetryCount() {
        // Asks BaseRequest's retry handling for 20 attempts.
        return 20;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Sends no extra headers, unlike DebugLogReportRequest.
        return new HashMap<>();
    }
}
