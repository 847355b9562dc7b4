/*
 * Reads the current connection kind and works out the SIM's carrier. getConnectType asks
 * ConnectivityManager for the active network. getCarrier matches the SIM operator string against
 * three fixed code lists and maps a match to a Carrier constant that carries a numeric type.
 */
package cc.quicklogin.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Arrays;

public class NetworkUtil {

    public enum Carrier {
        UNKNOWN(0), CHINA_MOBILE(1), CHINA_UNICOM(2), CHINA_TELECOM(3);

        /**
         * Numeric form of the carrier: 0 for UNKNOWN and 1 to 3 for the other constants, in
         * declaration order.
         */
        private final int type;

        Carrier(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /** 0: no connection, 1: wifi, 2: mobile or other. */
    public static int getConnectType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, or one that is not yet connected, gives 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than wifi, ethernet included, counts as 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /** The carrier of the SIM, from its MCC+MNC. */
    public static Carrier getCarrier(Context context) {
        // getSimOperator returns an empty string when no SIM is ready, which matches no list and
        // yields UNKNOWN.
        String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        // Lists are checked in order and share no codes, so at most one can match; for example,
        // 46001 skips this list and matches the next.
        if (Arrays.asList("46000", "46002", "46004", "46007", "46008").contains(operator)) {
            return Carrier.CHINA_MOBILE;
        }
        if (Arrays.asList("46001", "46006", "46009").contains(operator)) {
            return Carrier.CHINA_UNICOM;
        }
        if (Arrays.asList("46003", "46005", "46011").contains(operator)) {
            return Carrier.CHINA_TELECOM;
        }
        return Carrier.UNKNOWN;
    }
}
