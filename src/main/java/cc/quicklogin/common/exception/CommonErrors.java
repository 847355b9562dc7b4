/*
 * Shared WebException constants with fixed codes and messages for common network and carrier-auth
 * failures.
 */
package cc.quicklogin.common.exception;

public class CommonErrors {

    public static final WebException NETWORK_ERROR = new WebException(10001, "网络请求失败");

    public static final WebException OPERATOR_AUTH_ERROR = new WebException(10002, "运营商认证失败");
}
