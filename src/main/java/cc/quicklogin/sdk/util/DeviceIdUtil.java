/*
 * Returns a random UUID that persists for the app's data, created and saved on the first call. The
 * method is synchronized on the class, so concurrent first calls in one process cannot create two
 * ids.
 */
package cc.quicklogin.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceIdUtil {

    public static synchronized String getDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("quicklogin_device", Context.MODE_PRIVATE);
        String deviceId = preferences.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            // apply updates the in-memory preferences at once, so the next call reads this id even
            // before the disk write finishes.
            preferences.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }
}
