/*
 * Keeps device identity and network details for the SDK layer. init reads the default locale,
 * ANDROID_ID, IMEI and the Wi-Fi IP and MAC once, into static fields. Later getters return those
 * cached values, with null turned into "". Model, OS, SIM operator and network type are instead
 * queried live on each call. Utils.context must be set before init or any live getter runs.
 */
package ft.xwlw.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.lang.reflect.Method;
import java.util.Locale;

public class MyDevice {
    /**
     * Every cached field is null until init runs, and each getter maps that null to "".
     */
    private static String s_country = null;
    private static String s_language = null;
    private static String s_imei = null;
    private static String s_ip = null;
    private static String s_mac = null;
    private static String s_uniqueId = null;

    /**
     * A repeat call overwrites every cached value with a fresh reading.
     */
    public static void init(){
        s_country = Locale.getDefault().getCountry();
        s_language = Locale.getDefault().getLanguage();
        s_uniqueId = Settings.Secure.getString(Utils.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        s_imei = initIMEI(Utils.context);
        Settings.System.getString(Utils.context.getContentResolver(),Settings.Secure.ANDROID_ID);
        WifiManager wifiManager = (WifiManager) Utils.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        s_ip = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
        s_mac = wifiManager.getConnectionInfo().getMacAddress();

    }

    public static String getDeviceId() {
        // An empty ANDROID_ID is treated the same as a missing one, and "" is returned.
        if (s_uniqueId != null && s_uniqueId.length() > 0) {
            return s_uniqueId;
        }
        return "";
    }

    public static String getModel() {
        if (Build.MODEL == null) return "";
        return Build.MODEL;
    }
    public static String getOS(){
        if (Build.VERSION.RELEASE == null) {
            return "";
        }
        // A release of "13" gives "android13".
        return "android" + Build.VERSION.RELEASE;
    }

    public static String getCountry() {
        return MyDevice.s_country == null ? "" : s_country;

    }

    public static String getLanguage() {
        return MyDevice.s_language == null ? "" : s_language;

    }

    public static String getIMEI() {
        return MyDevice.s_imei == null ? "" : s_imei;

    }

    // Reads the IMEIs of both SIM slots and returns the lexicographically smaller one.
    public static String initIMEI(Context context) {
        // getImei(int) is found by reflection. Any exception, from a missing method or from the
        // invoked call, is swallowed and "" is returned.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Method method = telephonyManager.getClass().getMethod("getImei", int.class);
            String imei1 = (String) method.invoke(telephonyManager, 0);
            String imei2 = (String) method.invoke(telephonyManager, 1);
            // If slot 2 has an IMEI but slot 1 is empty, "" is returned. If slot 2 is empty, slot
            // 1's value is returned as it is, and null becomes "" in getIMEI.
            if (!TextUtils.isEmpty(imei2)) {
                if (TextUtils.isEmpty(imei1)) {
                    return "";
                }
                // compareTo compares character by character, which matches numeric order for digit
                // strings of equal length.
                if (imei1.compareTo(imei2) > 0) {
                    return imei2;
                }
            }
            return imei1;
        } catch (Exception e) {}
        return "";
    }
    public static String getIp() {
        return MyDevice.s_ip == null ? "" : s_ip;
    }


    public static String getMac() {
        return MyDevice.s_mac == null ? "" : s_mac;
    }

    public static String getIdfa() {
        // No advertising id is collected on this platform, so the value is always "".
        return "";
    }

    public static String getOpertorCode() {
        TelephonyManager telephonyManager = (TelephonyManager) Utils.context.getSystemService(Context.TELEPHONY_SERVICE);
        String opertor = telephonyManager.getSimOperator();
        return opertor == null ? "" : opertor;
    }

    /**
     * Any active network other than Wi-Fi is reported as "mobile". No active network gives "".
     */
    public static String getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) Utils.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == android.net.ConnectivityManager.TYPE_WIFI) return "wifi";
            else return "mobile";
        }

        return "";
    }
}
