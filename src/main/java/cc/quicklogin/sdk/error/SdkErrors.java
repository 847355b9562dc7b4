/*
 * SDK-level WebException constants with codes 20001 to 20003; use setMsg to get a copy with a
 * different message.
 */
package cc.quicklogin.sdk.error;

import cc.quicklogin.common.exception.WebException;

public class SdkErrors {

    public static final WebException CONFIG_ERROR = new WebException(20001, "获取配置失败");

    public static final WebException PRE_AUTH_ERROR = new WebException(20002, "预取号失败");

    public static final WebException CT_SDK_MISSING = new WebException(20003, "缺少电信SDK");
}
