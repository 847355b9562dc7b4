/*
 * Immutable result of one POST: status code, body text and the joined Set-Cookie values, which
 * BaseRequest leaves null when none came back.
 */
package cc.quicklogin.common.net;

public class HttpResponse {

    private final int code;
    private final String body;
    private final String cookies;

    public HttpResponse(int code, String body, String cookies) {
        this.code = code;
        this.body = body;
        this.cookies = cookies;
    }

    public String getBody() {
        return body;
    }

    public String getCookies() {
        return cookies;
    }

    @Override
    public String toString() {
        return "HttpResponse{code=" + code + ", body=" + body + ", cookies=" + cookies + "}";
    }
}
