package cc.quicklogin.stub;

import android.net.Uri;

import cc.quicklogin.common.util.AesUtil;
import cc.quicklogin.sdk.ToolUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the QuickLogin backend and the telecom gateway (sign-in services that can't be reached here):
 * an HTTP server on 127.0.0.1 answering the config, the two log reports, preauth.do and presdk.do.
 */
public class StandInServer {

    private final HttpServer server;
    private final String appKey;
    private final String ctAppId;
    private final String ctSecret;
    private final String phone;
    private int configVersion;
    private volatile String lastBody;
    private volatile String lastAccessCode;
    private volatile String lastGwAuth;

    public StandInServer(String appKey, String ctAppId, String ctSecret, String phone) throws IOException {
        this.appKey = appKey;
        this.ctAppId = ctAppId;
        this.ctSecret = ctSecret;
        this.phone = phone;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The body of the last request the server accepted. */
    public String getLastBody() {
        return lastBody;
    }

    public String getLastAccessCode() {
        return lastAccessCode;
    }

    public String getLastGwAuth() {
        return lastGwAuth;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        JSONObject answer;
        try {
            if (path.endsWith("/config")) {
                answer = config(new JSONObject(body));
            } else if (path.startsWith("/log/")) {
                answer = appKey.equals(exchange.getRequestHeaders().getFirst("key"))
                        ? new JSONObject().put("code", 0).put("msg", "ok")
                        : new JSONObject().put("code", 1002).put("msg", "key error");
            } else {
                answer = preAuth(exchange, Uri.parse("?" + body), path.endsWith("/presdk.do"));
            }
            if (answer.optInt("code", answer.optInt("result")) == 0) {
                lastBody = body;
            }
        } catch (Exception e) {
            answer = new JSONObject(Map.of("code", 500, "msg", e.toString()));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject config(JSONObject request) throws Exception {
        String sign = new ToolUtil().sign(request.optString("timestamp") + "&1&2.0.2", appKey);
        if (!sign.equals(request.optString("sign"))) {
            return new JSONObject().put("code", 1001).put("msg", "sign error");
        }
        configVersion++;
        JSONObject operator = new JSONObject().put("appId", ctAppId).put("appSecret", ctSecret);
        JSONObject config = new JSONObject().put("ct_api_config", operator).put("ct_sdk_config", operator)
                .put("config_version", configVersion)
                .put("pkv", configVersion + ":" + UUID.randomUUID())
                .put("pkcr", UUID.randomUUID().toString());
        return new JSONObject().put("code", 0).put("msg", "ok").put("body", config);
    }

    /** preauth.do answers data in hex, presdk.do in Base64 with a gw_auth cookie. */
    private JSONObject preAuth(HttpExchange exchange, Uri form, boolean sdk) throws Exception {
        if (!ctAppId.equals(form.getQueryParameter("appId"))) {
            return new JSONObject().put("result", -6).put("msg", "appId不存在");
        }
        String key = AesUtil.decrypt(form.getQueryParameter("key"), ctSecret, AesUtil.MODE, false);
        lastAccessCode = UUID.randomUUID().toString();
        JSONObject data = new JSONObject().put("accessCode", lastAccessCode)
                .put("number", phone.substring(0, 3) + "****" + phone.substring(7))
                .put("expiredTime", 3600);
        if (sdk) {
            lastGwAuth = UUID.randomUUID().toString();
            exchange.getResponseHeaders().add("Set-Cookie", "gw_auth=" + lastGwAuth);
        }
        return new JSONObject().put("result", 0).put("msg", "success").put("data", AesUtil.encrypt(data.toString(), key, sdk));
    }
}
