/*
 * Sends debug and error messages to Android's log under one tag. It also appends each message to
 * an in-memory buffer, which getLogs returns until clearLogs empties it.
 */
package cc.quicklogin.common.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "QuickLogin";
    /**
     * StringBuffer's synchronized methods let several threads append at once; it grows until
     * clearLogs resets it.
     */
    private static final StringBuffer LOGS = new StringBuffer();

    public static void debug(String msg) {
        Log.d(TAG, msg);
        LOGS.append(msg).append('\n');
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
        LOGS.append(msg).append('\n');
    }

    public static void logException(Throwable e) {
        error(Log.getStackTraceString(e));
    }

    public static String getLogs() {
        return LOGS.toString();
    }

    public static void clearLogs() {
        LOGS.setLength(0);
    }
}
