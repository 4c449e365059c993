package ft.xwlw.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;

import ft.game.net.MyCB;
import ft.game.net.MyMD5;
import ft.xwlw.MainActivity;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/** The shell's helpers: the running activity, dialogs, the network check, JSON and MD5. */
public class Utils {
    public static MainActivity context;

    /** Full screen: hides the navigation and status bars. */
    public static void SetHideVirtualKey(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Runs the step when the network is up, else asks to retry and checks again. */
    @SuppressWarnings("deprecation")
    public static void CheckNetState(MyCB.NextListener next) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            next.next();
        } else {
            Confirm(context.getString(com.theageofmagic.enand.R.string.network_unavailable), () -> CheckNetState(next));
        }
    }

    /** A one-button dialog; the step runs when it is confirmed. */
    public static void Confirm(String message, MyCB.AlertConfirmCallback callback) {
        context.runOnUiThread(() -> new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.confirm())
                .show());
    }

    public static String Str(int resId) {
        return context.getString(resId);
    }

    /** The value under the name as a string, "" when missing. */
    public static String GetJsonValue(JSONObject json, String name) {
        if (json == null || !json.has(name) || json.isNull(name)) {
            return "";
        }
        return json.optString(name, "");
    }

    /** Lower-case hex MD5 of the file, null when it can't be read. */
    public static String GetFileMD5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | java.security.NoSuchAlgorithmException e) {
            return null;
        }
    }
}
