/*
 * Immutable pair of the plain random key and the form body that carries that key encrypted.
 */
package cc.quicklogin.sdk.model;

public class CtAuthParams {

    private final String key;
    private final String body;

    public CtAuthParams(String key, String body) {
        this.key = key;
        this.body = body;
    }

    public String getKey() {
        return key;
    }

    public String getBody() {
        return body;
    }
}
