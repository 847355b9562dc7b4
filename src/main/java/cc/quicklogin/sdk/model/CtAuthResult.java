/*
 * Mutable result whose params stay null until CtParamBuilder.build succeeds.
 */
package cc.quicklogin.sdk.model;

public class CtAuthResult {

    private CtAuthParams authParams;

    public CtAuthParams getAuthParams() {
        return authParams;
    }

    public void setAuthParams(CtAuthParams authParams) {
        this.authParams = authParams;
    }
}
