/*
 * Wraps a private SharedPreferences file that holds the two ct config JSON strings, a config
 * version, an invalid flag and an update timestamp. Each getInstance returns a new wrapper over
 * the same shared preferences, so all wrappers see the same values.
 */
package cc.quicklogin.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SdkStore {

    private final SharedPreferences preferences;

    private SdkStore(Context context) {
        this.preferences = context.getSharedPreferences("quicklogin_sdk", Context.MODE_PRIVATE);
    }

    public static SdkStore getInstance(Context context) {
        return new SdkStore(context);
    }

    public String getCtApiConfig() {
        // Empty when never saved, which parseOperatorConfig treats as no config.
        return preferences.getString("ct_api_config", "");
    }

    public void setCtApiConfig(String config) {
        preferences.edit().putString("ct_api_config", config).apply();
    }

    public String getCtSdkConfig() {
        return preferences.getString("ct_sdk_config", "");
    }

    public void setCtSdkConfig(String config) {
        preferences.edit().putString("ct_sdk_config", config).apply();
    }

    public int getConfigVersion() {
        // 0 until a config is saved; saveConfig also stores 0 when the JSON lacks config_version.
        return preferences.getInt("config_version", 0);
    }

    public void setConfigVersion(int version) {
        preferences.edit().putInt("config_version", version).apply();
    }

    public boolean isConfigInvalid() {
        // false until setConfigInvalid stores a value.
        return preferences.getBoolean("config_invalid", false);
    }

    public void setConfigInvalid(boolean invalid) {
        preferences.edit().putBoolean("config_invalid", invalid).apply();
    }

    /**
     * Records the wall-clock time in milliseconds under config_updated_at.
     */
    public void onConfigUpdated() {
        preferences.edit().putLong("config_updated_at", System.currentTimeMillis()).apply();
    }
}
