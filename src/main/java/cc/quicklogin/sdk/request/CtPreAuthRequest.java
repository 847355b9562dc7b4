/*
 * Fetches a carrier pre-authorization token over HTTP, building the encrypted request body
 * in-process rather than through the carrier's own SDK. execute reads the cached operator config,
 * stores its app id and secret, builds CtAuthParams through CtParamBuilder and sets the body. The
 * AES key from those params stays in authParams so onResponse can decrypt the reply's "data"
 * field, so execute has to run before a response arrives. On success the listener gets a JSON
 * string with token, mobile, expiredTime and operatorAppId. Every failure path ends in
 * notifyFailure.
 */
package cc.quicklogin.sdk.request;

import android.content.Context;
import android.text.TextUtils;

import cc.quicklogin.common.exception.CommonErrors;
import cc.quicklogin.common.exception.WebException;
import cc.quicklogin.common.net.BaseRequest;
import cc.quicklogin.common.net.HttpResponse;
import cc.quicklogin.common.net.RequestListener;
import cc.quicklogin.common.util.AesUtil;
import cc.quicklogin.common.util.DeviceInfo;
import cc.quicklogin.common.util.LogUtil;
import cc.quicklogin.sdk.error.SdkErrors;
import cc.quicklogin.sdk.http.HeaderUtil;
import cc.quicklogin.sdk.model.CtAuthConfig;
import cc.quicklogin.sdk.model.CtAuthParams;
import cc.quicklogin.sdk.model.CtAuthResult;
import cc.quicklogin.sdk.model.OperatorConfig;
import cc.quicklogin.sdk.telecom.api.CtParamBuilder;
import cc.quicklogin.sdk.util.ConfigParser;
import cc.quicklogin.sdk.util.SdkStore;

import java.util.Map;

import org.json.JSONObject;

public class CtPreAuthRequest extends BaseRequest {

    private String operatorAppId;
    private String appSecret;
    /**
     * Set in execute and read in onResponse for the decryption key. It stays null until execute
     * gets past the parameter build.
     */
    private CtAuthParams authParams;

    public CtPreAuthRequest(Context context, JSONObject sdkParams, RequestListener responseListener) {
        super(context, "https://id6.me/auth/preauth.do", sdkParams, responseListener);
    }

    /**
     * Server codes other than 0 arrive here. -6 flags the stored config as invalid in SdkStore.
     * -20005 appends the app's package name and signing signature to the message so they can be
     * compared with what was registered.
     */
    private void handleError(int result, String msg) {
        if (-6 == result) {
            SdkStore.getInstance(this.context).setConfigInvalid(true);
        }

        if (-20005 == result) {
            msg += "应用包名：" + context.getPackageName() + "，签名：" + DeviceInfo.getInstance(this.context).getSignature() + "，请检查是否与报备的一致！";
        }

        LogUtil.error("电信预取号失败，原因：" + result + "," + msg);
        notifyFailure(CommonErrors.OPERATOR_AUTH_ERROR.setMsg("电信预取号失败，原因：" + result + "," + msg));
    }

    /**
     * The request is marked failed before the listener is told, so the failed state is already set
     * when the callback runs.
     */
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
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                // A body without "result" reads as -1 and goes down the error path, not the
                // success path.
                int resultCode = jsonObject.optInt("result", -1);
                String msg = jsonObject.optString("msg", "");
                if (0 == resultCode) {

                    String dataInfo = jsonObject.optString("data", "");
                    String aesKey = authParams.getKey();
                    // Only a 16-character key is used for decryption. Any other length reports a
                    // decryption failure without trying.
                    if (16 == aesKey.length()) {
                        result = AesUtil.decrypt(dataInfo, aesKey, AesUtil.MODE, false);
                        LogUtil.debug("ctApiRequest result received");

                        if (!TextUtils.isEmpty(result)) {
                            JSONObject resultObject = new JSONObject(result);
                            String accessCode = resultObject.optString("accessCode", "");
                            String number = resultObject.optString("number", "");
                            // The token lifetime falls back to 3600 when the decrypted payload has
                            // no expiredTime.
                            int expiredTime = resultObject.optInt("expiredTime", 3600);
                            JSONObject resultData = new JSONObject();
                            // The literal "4" is appended to the access code, so "abc" is sent on
                            // as "abc4". The SDK-based request appends "3" instead.
                            resultData.put("token", accessCode + "4");
                            resultData.put("mobile", number);
                            resultData.put("expiredTime", expiredTime);
                            resultData.put("operatorAppId", this.operatorAppId);

                            if (getListener() != null) {
                                getListener().onSuccess(resultData.toString());
                            }

                        } else {
                            notifyFailure(CommonErrors.OPERATOR_AUTH_ERROR.setMsg("电信预取号失败，原因：accessCode返回结果为空！"));
                        }
                    } else {
                        notifyFailure(SdkErrors.PRE_AUTH_ERROR.setMsg("电信预取号失败，原因：解密失败！"));
                    }
                } else {
                    handleError(resultCode, msg);
                }
            } else {
                notifyFailure(CommonErrors.OPERATOR_AUTH_ERROR.setMsg("电信预取号失败，原因：未返回结果"));
            }

        } catch (Exception e) {
            // JSON parsing and decryption exceptions are reported as an operator auth error
            // carrying the exception message.
            notifyFailure(CommonErrors.OPERATOR_AUTH_ERROR.setMsg("电信预取号失败，错误信息：" + e.getMessage()));
        }
        // Runs after both the success path and the failure path, because the catch does not
        // return.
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
            OperatorConfig operatorConfig = ConfigParser.parseOperatorConfig(SdkStore.getInstance(this.context).getCtApiConfig());
            // Without a parsable cached config there is no app id or secret to sign with, so the
            // request fails with a hint to check the one-tap login permission.
            if (operatorConfig == null) {
                notifyFailure(CommonErrors.OPERATOR_AUTH_ERROR.setMsg("电信预取号失败，原因：电信SDK初始化失败了，请检查是否开通了电信一键登录权限。"));
                return;
            }
            this.operatorAppId = operatorConfig.getAppId();
            this.appSecret = operatorConfig.getAppSecret();

            // 获取动态参数和config接口参数
            CtAuthResult authResult = new CtAuthResult();
            CtAuthConfig authConfig = new CtAuthConfig();
            authConfig.setAppId(this.operatorAppId);
            authConfig.setAppSecret(appSecret);

            // CtParamBuilder fills authResult in place, so the params are read back from it on the
            // next line.
            CtParamBuilder.build(authResult, authConfig, 3);
            this.authParams = authResult.getAuthParams();
            if (authParams == null) {
                notifyFailure(SdkErrors.PRE_AUTH_ERROR.setMsg("电信预取号失败，原因：请求参数拼接异常！"));
                return;
            }

            // The body comes straight from the built params. If any step above fails, no body is
            // set.
            setBody(authParams.getBody());
        } catch (Exception e) {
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
        // Headers come from the shared HeaderUtil, the same as the SDK-based pre-auth request.
        return HeaderUtil.buildHeaders(this.context);
    }
}
