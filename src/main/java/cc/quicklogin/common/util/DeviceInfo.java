/*
 * Caches device and app facts in one lazily created instance. The getters return only what the
 * last collect call read, and timezone is also filled in at construction. collect gathers the
 * screen size, a size-based device type, the Android ID, the app version name, a SHA-256 hex
 * fingerprint of the first signing certificate and the IMEI. It catches and logs any failure.
 * Until collect runs, the numeric fields are 0 and every string but timezone is null.
 */
package cc.quicklogin.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.security.MessageDigest;
import java.util.TimeZone;

public class DeviceInfo {

    /**
     * Created and returned only under the synchronized getInstance, so concurrent first calls
     * share one object.
     */
    private static DeviceInfo instance;

    private volatile String signature;
    private volatile String timezone = TimeZone.getDefault().getID();
    /**
     * 0 until collect runs; after that it is 2 for large or extra-large screen layouts and 1
     * otherwise.
     */
    private volatile int deviceType;
    private volatile int screenWidth;
    private volatile int screenHeight;
    private volatile String imei;
    private volatile String androidId;
    private volatile String appVersion;

    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    /** Reads the device and app values that the getters give. */
    public void collect(Context context) {
        // Read again so that a time zone change since construction is picked up.
        timezone = TimeZone.getDefault().getID();
        // The steps run in order inside one try. An exception at any step leaves that field and
        // every later one at its previous value; one example is a SecurityException from getImei
        // when phone-state permission is missing.
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            // The mask keeps only the size bits. LARGE and XLARGE compare at or above LARGE and
            // give 2; SMALL, NORMAL and UNDEFINED give 1.
            deviceType = size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 2 : 1;
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Without GET_SIGNATURES the signatures array is not filled in.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            appVersion = info.versionName;
            // signature keeps any earlier value when no certificate comes back.
            if (info.signatures != null && info.signatures.length > 0) {
                signature = CodecUtil.toHex(MessageDigest.getInstance("SHA-256").digest(info.signatures[0].toByteArray()));
            }
            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    public String getSignature() {
        return signature;
    }

    public String getTimezone() {
        return timezone;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public String getImei() {
        return imei;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
