/*
 * Fetches the same carrier pre-authorization token, but through the carrier SDK's Helper class,
 * which is loaded and called by reflection. execute asks Helper for the endpoint URL, falling back
 * to the constructor's URL when it gets none. It then asks Helper for a JSON holding the body
 * ("p") and a key ("k"), and keeps the key in helperKey. onResponse passes the base-decoded "data"
 * field and that key to another Helper method to decrypt it, and also pulls the gw_auth value out
 * of the response cookies. If the Helper class is absent when execute runs, the failure is
 * reported as CT_SDK_MISSING.
 */
package cc.quicklogin.sdk.request;

import android.content.Context;
import android.text.TextUtils;

import cc.quicklogin.common.exception.CommonErrors;
import cc.quicklogin.common.exception.WebException;
import cc.quicklogin.common.net.BaseRequest;
import cc.quicklogin.common.net.HttpResponse;
import cc.quicklogin.common.net.RequestListener;
import cc.quicklogin.common.util.CodecUtil;
import cc.quicklogin.common.util.DeviceInfo;
import cc.quicklogin.common.util.LogUtil;
import cc.quicklogin.sdk.error.SdkErrors;
import cc.quicklogin.sdk.http.HeaderUtil;
import cc.quicklogin.sdk.model.OperatorConfig;
import cc.quicklogin.sdk.util.ConfigParser;
import cc.quicklogin.sdk.util.SdkStore;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CtSdkPreAuthRequest extends BaseRequest {

    private String operatorAppId;
    private String appSecret;
    /**
     * Written by execute from the "k" field and used by onResponse to decrypt, so execute must
     * finish before a response is handled.
     */
    private String helperKey;

    public CtSdkPreAuthRequest(Context context, JSONObject sdkParams, RequestListener responseListener) {
        super(context, "https://id6.me/auth/presdk.do", sdkParams, responseListener);

    }

    /**
     * Works like the other pre-auth request's handler, but compares codes as strings, because this
     * response's "result" is read with optString.
     */
    private void handleError(String resultCode, String msg) {
        if ("-6".equals(resultCode)) {
            SdkStore.getInstance(this.context).setConfigInvalid(true);
        }

        if ("-20005".equals(resultCode)) {
            msg += "应用包名：" + context.getPackageName() + "，签名：" + DeviceInfo.getInstance(this.context).getSignature() + "，请检查是否与报备的一致！";
        }

        LogUtil.error("电信预取号失败，原因：" + resultCode + "," + msg);
        notifyFailure(CommonErrors.OPERATOR_AUTH_ERROR.setMsg("电信预取号失败，原因：" + resultCode + "," + msg));
    }

    private void notifyFailure(WebException exception) {
        setFailed(true);
        if (getListener() != null) {
            getListener().onFailure(exception);
        }
    }

    @Override
    public void onResponse(HttpResponse httpClientResponse) {
        try {
            String result = httpClientResponse.getBody();
            String cookies = httpClientResponse.getCookies();
            // Stays null when no cookie segment contains gw_auth. org.json's put with a null value
            // drops the key, so authCode is then left out of the success JSON.
            String gwAuth = null;
            if (!TextUtils.isEmpty(cookies)) {
                // Cookies are split on ';' and the first segment that contains gw_auth is used.
                // For "gw_auth=xyz;path=/" the value is "xyz".
                String[] split = cookies.split(";");
                for (String str : split) {
                    if (str.contains("gw_auth")) {
                        gwAuth = str.replace("gw_auth=", "");
                        break;
                    }
                }
            }

            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                // A missing "result" becomes "-1" and goes to handleError.
                String resultCode = jsonObject.optString("result", "-1");
                String msg = jsonObject.optString("msg", "");
                if ("0".equals(resultCode)) {

                    String dataInfo = jsonObject.optString("data");
                    byte[] decode = CodecUtil.decode(dataInfo);
                    //解密
                    byte[] decryptedData = new byte[0];
                    // A missing Helper class here falls into the generic catch below, so it is
                    // reported as an operator auth error rather than CT_SDK_MISSING.
                    Class<?> helperClass = Class.forName("cn.com.chinatelecom.account.api.Helper");
                    for (Method method : helperClass.getDeclaredMethods()) {
                        if ("dnepmret".equals(method.getName())) {
                            decryptedData = (byte[]) method.invoke(null, decode, helperKey);
                            break;
                        }
                    }

                    // Decoded with the platform default charset.
                    result = new String(decryptedData);
                    LogUtil.debug("ctSdkRequest result received");

                    if (!TextUtils.isEmpty(result)) {
                        JSONObject resultObject = new JSONObject(result);
                        String accessCode = resultObject.optString("accessCode", "");
                        String number = resultObject.optString("number", "");
                        int expiredTime = resultObject.optInt("expiredTime", 3600);

                        JSONObject resultData = new JSONObject();
                        // The literal "3" is appended to the access code, so "abc" becomes "abc3".
                        resultData.put("token", accessCode + "3");
                        resultData.put("mobile", number);
                        resultData.put("expiredTime", expiredTime);
                        resultData.put("authCode", gwAuth);
                        resultData.put("operatorAppId", operatorAppId);

                        if (getListener() != null) {
                            getListener().onSuccess(resultData.toString());
                        }
                    } else {
                        notifyFailure(CommonErrors.OPERATOR_AUTH_ERROR.setMsg("电信sdk预取号失败，原因：accessCode返回结果为空！"));
                    }

                } else {
                    handleError(resultCode, msg);
                }
            } else {
                notifyFailure(CommonErrors.OPERATOR_AUTH_ERROR.setMsg("电信sdk预取号失败，未返回结果"));
            }

        } catch (Exception e) {
            // Also catches reflection failures from the decrypt call, reporting each one with the
            // exception message.
            notifyFailure(CommonErrors.OPERATOR_AUTH_ERROR.setMsg("电信sdk预取号失败，错误信息：" + e.getMessage()));
        }
        LogUtil.debug("CTSdkRequest, httpClientResponse: " + httpClientResponse);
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
    public boolean requiresAuth() {
        return true;
    }

    @Override
    public boolean requiresSign() {
        return true;
    }

    @Override
    public void execute() {
        try {
            //获取缓存的电信配置信息
            OperatorConfig operatorConfig = ConfigParser.parseOperatorConfig(SdkStore.getInstance(this.context).getCtSdkConfig());
            if (operatorConfig == null) {
                notifyFailure(CommonErrors.OPERATOR_AUTH_ERROR.setMsg("电信预取号失败，原因：电信SDK初始化失败了，请检查是否开通了电信一键登录权限。"));
                return;
            }
            this.operatorAppId = operatorConfig.getAppId();
            this.appSecret = operatorConfig.getAppSecret();

            // Both lookups below scan the same array of declared methods. Each is invoked as a
            // static method with a null receiver.
            Class<?> helperClass = Class.forName("cn.com.chinatelecom.account.api.Helper");
            Method[] methods = helperClass.getDeclaredMethods();
            String authUrl = null;
            for (Method method : methods) {
                if ("cepahsul".equals(method.getName())) {
                    authUrl = (String) method.invoke(null, true);
                    break;
                }
            }

            // The fallback is the same URL that was passed to the constructor.
            if (TextUtils.isEmpty(authUrl)) {
                authUrl = "https://id6.me/auth/presdk.do";
            }

            setUrl(authUrl);

            String sdkParams = null;
            for (Method method : methods) {
                if ("dnepah".equals(method.getName())) {
                    // The arguments are passed to Helper as they stand. The result is expected to
                    // be a JSON string.
                    sdkParams = (String) method.invoke(null, this.context, operatorAppId, appSecret, "tyx", 3600, false, true, "");
                    LogUtil.debug("dnepah received");
                    break;
                }
            }

            // A null or empty result means there is no body to send, so the request fails before
            // setBody.
            if (TextUtils.isEmpty(sdkParams)) {
                notifyFailure(CommonErrors.OPERATOR_AUTH_ERROR.setMsg("电信预取号失败，原因：请求参数错误！"));
                return;
            }

            JSONObject jsonObject = new JSONObject(sdkParams);
            // optString gives "" for a missing field, so an absent "p" or "k" becomes an empty
            // body or an empty key.
            String param = jsonObject.optString("p");
            this.helperKey = jsonObject.optString("k");
            setBody(param);
        } catch (ClassNotFoundException e) {
            notifyFailure(SdkErrors.CT_SDK_MISSING);
        } catch (IllegalAccessException | JSONException | InvocationTargetException e) {
            e.printStackTrace();
            notifyFailure(SdkErrors.PRE_AUTH_ERROR.setMsg("电信预取号失败，原因：" + e.getMessage()));
        }
    }

    @Override
    public int getRetryCount() {
        return 10;
    }

    @Override
    public Map<String, String> getHeaders() {
        return HeaderUtil.buildHeaders(this.context);
    }
}
