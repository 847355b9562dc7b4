/*
 * A checked exception that carries a numeric error code beside its message.
 */
package cc.quicklogin.common.exception;

public class WebException extends Exception {

    private final int code;

    public WebException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns a new exception with the same code, leaving shared constants such as the ones in
     * CommonErrors unchanged.
     */
    public WebException setMsg(String msg) {
        return new WebException(code, msg);
    }
}
