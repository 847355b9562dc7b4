/*
 * Mutable holder for an app id and secret. CtParamBuilder uses the secret as an AES key, so it
 * must come to 16, 24 or 32 UTF-8 bytes.
 */
package cc.quicklogin.sdk.model;

public class CtAuthConfig {

    private String appId;
    private String appSecret;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
