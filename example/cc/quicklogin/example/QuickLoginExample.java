/*
 * Runs one pass of the SDK's requests against a local StandInServer under Robolectric, printing
 * each answer to standard output. The AppInfo singleton and a system property are pointed at the
 * server first, because the requests read their addresses from them. The config request runs
 * first, since the pre-auth requests take the telecom appId and secret from the config it stores.
 * Each request is started and joined before the next one begins.
 */
package cc.quicklogin.example;

import android.content.Context;

import cc.quicklogin.common.exception.WebException;
import cc.quicklogin.common.net.AppInfo;
import cc.quicklogin.common.net.RequestListener;
import cc.quicklogin.sdk.request.CtPreAuthRequest;
import cc.quicklogin.sdk.request.CtSdkPreAuthRequest;
import cc.quicklogin.sdk.request.DebugLogReportRequest;
import cc.quicklogin.sdk.request.LoginLogReportRequest;
import cc.quicklogin.sdk.request.SdkConfigRequest;
import cc.quicklogin.stub.StandInServer;
import cn.com.chinatelecom.account.api.Helper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** An app's use of the SDK, against the stand-in server: mvn -B test -Dtest=QuickLoginExample */
@RunWith(RobolectricTestRunner.class)
public class QuickLoginExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StandInServer server = new StandInServer("demo-app-key", "8138111118", "ct0jyvrcl8syl080", "13812345678");
        AppInfo appInfo = AppInfo.getInstance();
        appInfo.setAuth("demo-auth");
        appInfo.setOaid("demo-oaid");
        appInfo.setServerAddress(server.getAddress());
        // Helper.cepahsul returns this property as the presdk URL, so it must be set before
        // CtSdkPreAuthRequest runs.
        System.setProperty(Helper.URL_PROPERTY, server.getAddress() + "auth/presdk.do");

        // Without a stored config, pre-auth fails and sends nothing (see RequestsTest), so this
        // call has to come first.
        new SdkConfigRequest(context, params(), print("config")).start().join();
        CtPreAuthRequest ctApiRequest = new CtPreAuthRequest(context, params(), print("telecom API pre-auth"));
        // Points the preauth.do call at the local server rather than at the request's own URL.
        ctApiRequest.setUrl(server.getAddress() + "auth/preauth.do");
        ctApiRequest.start().join();
        new CtSdkPreAuthRequest(context, params(), print("telecom SDK pre-auth")).start().join();

        // Sends Robolectric's android.util.Log output to stdout, because the two report requests
        // get a null listener and would otherwise show no outcome.
        ShadowLog.stream = System.out;
        new LoginLogReportRequest(context, params().put("event", "login"), null).start().join();
        new DebugLogReportRequest(context, params(), null).start().join();
        server.stop();
    }

    private static JSONObject params() throws Exception {
        return new JSONObject().put("app_id", "demo-app").put("key", "demo-app-key");
    }

    /**
     * Labels each line with the request's name so that the outputs of the sequential calls can be
     * told apart.
     */
    private static RequestListener print(String name) {
        return new RequestListener() {
            @Override
            public void onSuccess(String result) {
                System.out.println(name + ": " + result);
            }

            @Override
            public void onFailure(WebException e) {
                System.out.println(name + " failed: " + e.getCode() + " " + e.getMessage());
            }
        };
    }
}
