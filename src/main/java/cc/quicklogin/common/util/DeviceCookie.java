/*
 * Stores the pkv and pkcr strings in a private SharedPreferences file. Each getInstance call
 * builds a new wrapper, but Android hands back the same preferences object for the same file name
 * within a process, so values written through one wrapper are read through any other.
 */
package cc.quicklogin.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Values the server hands this device with its config. */
public class DeviceCookie {

    private final SharedPreferences preferences;

    private DeviceCookie(Context context) {
        this.preferences = context.getSharedPreferences("quicklogin_device_cookie", Context.MODE_PRIVATE);
    }

    public static DeviceCookie getInstance(Context context) {
        return new DeviceCookie(context);
    }

    public String getPkv() {
        // Returns an empty string, not null, when the value was never set.
        return preferences.getString("pkv", "");
    }

    public void setPkv(String pkv) {
        // apply writes to disk in the background but updates the in-memory value at once.
        preferences.edit().putString("pkv", pkv).apply();
    }

    public String getPkcr() {
        return preferences.getString("pkcr", "");
    }

    public void setPkcr(String pkcr) {
        preferences.edit().putString("pkcr", pkcr).apply();
    }
}
