/*
 * Process-wide holder of app settings, reached through one eagerly created instance. Every field
 * is volatile, so a value set on one thread is seen by request threads that read it later. Nothing
 * here checks values or sets defaults, so each getter returns null until its setter has run.
 */
package cc.quicklogin.common.net;

public class AppInfo {

    private static final AppInfo INSTANCE = new AppInfo();

    private volatile String auth;
    private volatile String oaid;
    private volatile String securityKey;
    /**
     * BaseRequest resolves each request url against this base; when it is null, the url must stand
     * alone as an absolute URL.
     */
    private volatile String serverAddress;

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }
}
