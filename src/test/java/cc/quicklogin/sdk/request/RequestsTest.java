/*
 * Checks each SDK request end to end against a fresh StandInServer for every test, which setUp
 * creates and tearDown stops. Most tests call fetchConfig first, because pre-auth and the reports
 * depend on the config it stores in SdkStore and DeviceCookie. Results arrive in an Answer
 * listener, and the assertions then compare them with what the server recorded. getLastBody holds
 * only requests the server accepted with code or result 0, so a null value means that no request
 * got through.
 */
package cc.quicklogin.sdk.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import cc.quicklogin.common.exception.CommonErrors;
import cc.quicklogin.common.exception.WebException;
import cc.quicklogin.common.net.AppInfo;
import cc.quicklogin.common.net.RequestListener;
import cc.quicklogin.common.util.AesUtil;
import cc.quicklogin.common.util.DeviceCookie;
import cc.quicklogin.common.util.LogUtil;
import cc.quicklogin.sdk.error.SdkErrors;
import cc.quicklogin.sdk.util.ConfigParser;
import cc.quicklogin.sdk.util.DeviceIdUtil;
import cc.quicklogin.sdk.util.NetworkUtil;
import cc.quicklogin.sdk.util.SdkStore;
import cc.quicklogin.stub.StandInServer;
import cn.com.chinatelecom.account.api.Helper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    private static final String APP_KEY = "app-key";
    private static final String CT_APP_ID = "8138111118";
    private static final String CT_SECRET = "ct0jyvrcl8syl080";

    private Context context;
    private StandInServer server;

    /**
     * Keeps whichever callback ran. The field for the outcome that did not happen stays null, and
     * the tests read the fields only after join returns.
     */
    static class Answer implements RequestListener {
        String success;
        WebException failure;

        public void onSuccess(String result) {
            success = result;
        }

        public void onFailure(WebException e) {
            failure = e;
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new StandInServer(APP_KEY, CT_APP_ID, CT_SECRET, "13812345678");
        // AppInfo is a singleton shared by all tests, so each test repoints it at its own server's
        // random port.
        AppInfo.getInstance().setServerAddress(server.getAddress());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The server checks the config signature with this key, so passing any other value makes the
     * config request fail.
     */
    private JSONObject params(String key) throws Exception {
        return new JSONObject().put("app_id", "app-1").put("key", key);
    }

    private Answer fetchConfig(String key) throws Exception {
        Answer answer = new Answer();
        new SdkConfigRequest(context, params(key), answer).start().join();
        return answer;
    }

    private Answer ctApiPreAuth() throws Exception {
        Answer answer = new Answer();
        CtPreAuthRequest request = new CtPreAuthRequest(context, params(APP_KEY), answer);
        request.setUrl(server.getAddress() + "auth/preauth.do");
        request.start().join();
        return answer;
    }

    /**
     * The report requests send their fields AES-encrypted in "info", and this decrypts them with
     * the security key held by AppInfo. It relies on the report being the last request the server
     * accepted.
     */
    private JSONObject lastInfo() throws Exception {
        String info = new JSONObject(server.getLastBody()).getString("info");
        return new JSONObject(AesUtil.decrypt(info, AppInfo.getInstance().getSecurityKey(), AesUtil.MODE, true));
    }

    @Test
    public void configIsStoredAndItsVersionSentNextTime() throws Exception {
        Answer answer = fetchConfig(APP_KEY);
        JSONObject body = new JSONObject(answer.success).getJSONObject("body");
        SdkStore store = SdkStore.getInstance(context);
        assertEquals(CT_APP_ID, ConfigParser.parseOperatorConfig(store.getCtApiConfig()).getAppId());
        assertEquals(CT_SECRET, ConfigParser.parseOperatorConfig(store.getCtSdkConfig()).getAppSecret());
        assertEquals(body.getInt("config_version"), store.getConfigVersion());
        assertEquals(body.getString("pkv"), DeviceCookie.getInstance(context).getPkv());
        assertEquals(body.getString("pkcr"), DeviceCookie.getInstance(context).getPkcr());

        // The second fetch should send the stored config_version and pkv back to the server.
        fetchConfig(APP_KEY);
        JSONObject sent = new JSONObject(server.getLastBody());
        assertEquals(body.getInt("config_version"), sent.getInt("config_version"));
        // The server returns pkv as "version:uuid", for example "1:…", and the SDK sends back only
        // the part before the colon, "1".
        assertEquals(body.getString("pkv").split(":")[0], sent.getString("pkv"));
    }

    @Test
    public void configWithWrongKeyFails() throws Exception {
        // The server computes the sign with its own key, gets a mismatch and answers code 1001.
        // The SDK reports this as CONFIG_ERROR and keeps the server's code and message in the
        // text.
        WebException failure = fetchConfig("wrong-key").failure;
        assertEquals(SdkErrors.CONFIG_ERROR.getCode(), failure.getCode());
        assertTrue(failure.getMessage(), failure.getMessage().contains("code:1001,msg:sign error"));
    }

    @Test
    public void nothingListeningFailsAfterTheTries() throws Exception {
        // With no listener on the port, only the final error code is checked, not the number of
        // attempts.
        server.stop();
        assertEquals(CommonErrors.NETWORK_ERROR.getCode(), fetchConfig(APP_KEY).failure.getCode());
    }

    @Test
    public void loginLogReportSendsEncryptedParams() throws Exception {
        fetchConfig(APP_KEY);
        new LoginLogReportRequest(context, params(APP_KEY).put("event", "login"), null).start().join();
        JSONObject info = lastInfo();
        assertEquals("login", info.getString("event"));
        assertEquals(1, info.getInt("platform"));
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(DeviceIdUtil.getDeviceId(context), info.getString("device_id"));
        assertEquals(DeviceCookie.getInstance(context).getPkcr(), info.getString("pkcr"));
        // The app key goes out in the request, but the assertion shows it is left out of the
        // encrypted info.
        assertFalse(info.has("key"));
    }

    @Test
    public void debugLogReportSendsTheLogsThenClearsThem() throws Exception {
        fetchConfig(APP_KEY);
        // The logged line must reach the report's detail field and then be gone from LogUtil's
        // buffer.
        LogUtil.debug("debug line 42");
        new DebugLogReportRequest(context, params(APP_KEY), null).start().join();
        assertTrue(lastInfo().getString("detail").contains("debug line 42"));
        assertFalse(LogUtil.getLogs().contains("debug line 42"));
    }

    @Test
    public void ctApiPreAuthGivesTokenAndMaskedNumber() throws Exception {
        fetchConfig(APP_KEY);
        Answer answer = ctApiPreAuth();
        JSONObject result = new JSONObject(answer.success);
        // The server masks the phone number 13812345678 as its first three digits, "****" and its
        // last four, giving "138****5678". The API path's token is the access code with "4"
        // appended.
        assertEquals(server.getLastAccessCode() + "4", result.getString("token"));
        assertEquals("138****5678", result.getString("mobile"));
        assertEquals(3600, result.getInt("expiredTime"));
        assertEquals(CT_APP_ID, result.getString("operatorAppId"));
    }

    @Test
    public void ctApiPreAuthWithoutConfigSendsNothing() throws Exception {
        Answer answer = ctApiPreAuth();
        assertEquals(CommonErrors.OPERATOR_AUTH_ERROR.getCode(), answer.failure.getCode());
        assertTrue(answer.failure.getMessage().contains("SDK初始化失败"));
        // A null last body shows the server accepted no request, because the failure happened
        // before anything was sent.
        assertNull(server.getLastBody());
    }

    @Test
    public void ctApiPreAuthWithUnknownAppIdMarksConfigInvalid() throws Exception {
        fetchConfig(APP_KEY);
        SdkStore store = SdkStore.getInstance(context);
        // Overwrites the stored API config so that the server answers result -6. The SDK puts -6
        // in the failure message and flags the stored config as invalid.
        store.setCtApiConfig(new JSONObject().put("appId", "unknown").put("appSecret", CT_SECRET).toString());
        Answer answer = ctApiPreAuth();
        assertTrue(answer.failure.getMessage().contains("-6"));
        assertTrue(store.isConfigInvalid());
    }

    @Test
    public void ctSdkPreAuthGivesTokenAndAuthCode() throws Exception {
        fetchConfig(APP_KEY);
        System.setProperty(Helper.URL_PROPERTY, server.getAddress() + "auth/presdk.do");
        Answer answer = new Answer();
        new CtSdkPreAuthRequest(context, params(APP_KEY), answer).start().join();
        JSONObject result = new JSONObject(answer.success);
        // The SDK path appends "3" to the access code instead of the API path's "4".
        assertEquals(server.getLastAccessCode() + "3", result.getString("token"));
        assertEquals("138****5678", result.getString("mobile"));
        // The authCode is the gw_auth cookie that presdk.do set.
        assertEquals(server.getLastGwAuth(), result.getString("authCode"));
        assertEquals(CT_APP_ID, result.getString("operatorAppId"));
    }

    @Test
    public void carrierFollowsTheSimOperator() {
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        // Pairs of SIM operator code and expected carrier name. A code outside the three expected
        // ones maps to UNKNOWN.
        String[][] cases = {{"46000", "CHINA_MOBILE"}, {"46001", "CHINA_UNICOM"}, {"46011", "CHINA_TELECOM"}, {"310260", "UNKNOWN"}};
        for (String[] c : cases) {
            shadowOf(telephony).setSimOperator(c[0]);
            // c[0] is the assertion message, so a failure names the operator code that broke.
            assertEquals(c[0], c[1], NetworkUtil.getCarrier(context).name());
        }
    }
}
