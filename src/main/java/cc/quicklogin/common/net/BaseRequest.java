/*
 * Base for HTTP POST requests that run on their own thread. start spawns a thread that calls
 * execute, which a subclass can override to set body, url or the failed flag, and then posts. The
 * resulting HttpResponse goes to onResponse. An IOException is retried up to getRetryCount extra
 * times, after which onFailure gets a copy of NETWORK_ERROR carrying the exception text.
 * Subclasses pick headers through getHeaders. url, body and failed are volatile, so values set by
 * another thread before or during execute are seen by the send thread.
 */
package cc.quicklogin.common.net;

import android.content.Context;

import cc.quicklogin.common.exception.CommonErrors;
import cc.quicklogin.common.exception.WebException;
import cc.quicklogin.common.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseRequest {

    protected final Context context;
    private final RequestListener listener;
    /**
     * Either relative to AppInfo's server address or absolute; post resolves it.
     */
    private volatile String url;
    /**
     * Defaults to empty, so a request that is never given a body posts zero bytes.
     */
    private volatile String body = "";
    /**
     * When true after execute, send returns before any network call and calls neither onResponse
     * nor onFailure.
     */
    private volatile boolean failed;

    public BaseRequest(Context context, String url, JSONObject sdkParams, RequestListener listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    public RequestListener getListener() {
        return listener;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setBody(JSONObject body) {
        setBody(body.toString());
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public AppInfo getAppInfo() {
        return AppInfo.getInstance();
    }

    /**
     * Hook run on the send thread before posting; it is empty here.
     */
    public void execute() {
    }

    public abstract void onResponse(HttpResponse httpClientResponse);

    public abstract void onFailure(WebException e);

    public boolean isCacheable() {
        return false;
    }

    public boolean requiresAuth() {
        return false;
    }

    public boolean requiresSign() {
        return false;
    }

    public int getRetryCount() {
        return 0;
    }

    /**
     * Returns a new empty map on each call, so post sets no extra headers unless a subclass
     * overrides this.
     */
    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    /** Sends the request on a new thread, which is returned. */
    public Thread start() {
        Thread thread = new Thread(this::send);
        thread.start();
        return thread;
    }

    /**
     * Retry trace: with getRetryCount returning 2, attempts 0, 1 and 2 may each fail; after the
     * third IOException attempt is 2, so onFailure runs once. Only IOException is caught here, and
     * an exception thrown by onResponse is not retried.
     */
    private void send() {
        execute();
        if (failed) {
            return;
        }
        for (int attempt = 0; ; attempt++) {
            try {
                onResponse(post());
                return;
            } catch (IOException e) {
                LogUtil.error("request " + url + " failed, attempt " + (attempt + 1) + ": " + e);
                if (attempt >= getRetryCount()) {
                    // setMsg builds a fresh exception, so the shared constant keeps its own
                    // message.
                    onFailure(CommonErrors.NETWORK_ERROR.setMsg(e.toString()));
                    return;
                }
            }
        }
    }

    private HttpResponse post() throws IOException {
        String server = getAppInfo().getServerAddress();
        // A relative url is resolved against the server address by the usual URL rules. With no
        // server set, the url must be absolute, or a MalformedURLException, which is an
        // IOException, sends control into the retry path.
        HttpURLConnection connection = (HttpURLConnection) new URL(server == null ? null : new URL(server), url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        for (Map.Entry<String, String> header : getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        // Closing this stream ends the request body before the reply is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        // HttpURLConnection's getInputStream throws for error statuses of 400 and up, so those
        // responses take the retry path and never reach onResponse.
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
        }
        // Stays null when the response sets no cookie. Otherwise the values of the last Set-Cookie
        // key, matched in any letter case, are joined with ";".
        String cookies = null;
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                cookies = String.join(";", header.getValue());
            }
        }
        // The body is decoded as UTF-8, whatever charset the response declares.
        return new HttpResponse(connection.getResponseCode(), answer.toString("UTF-8"), cookies);
    }
}
