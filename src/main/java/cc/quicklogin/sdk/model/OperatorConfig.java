/*
 * Immutable app id and secret; ConfigParser creates one only when both are non-empty.
 */
package cc.quicklogin.sdk.model;

public class OperatorConfig {

    private final String appId;
    private final String appSecret;

    public OperatorConfig(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }
}
