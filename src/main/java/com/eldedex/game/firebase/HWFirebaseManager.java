/*
 * Keeps one push token per process and posts it with the device's Android ID to /push/token.
 * setToken only stores the token and onNewToken does the upload, so setToken must come first.
 */
package com.eldedex.game.firebase;

import android.content.Context;
import android.util.Log;

import com.eldedex.game.QuickGameManager;
import com.eldedex.game.login2.LoginStatsReporter;

import org.json.JSONException;
import org.json.JSONObject;

/** Keeps the push token and sends it to the account server. */
public class HWFirebaseManager {
    private static final String TAG = "HWFirebaseManager";
    private static HWFirebaseManager instance;
    private final Context context;
    private String token;

    private HWFirebaseManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized lazy creation that keeps the application context, so the first caller's
     * activity is not held.
     */
    public static synchronized HWFirebaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new HWFirebaseManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** Sends the kept token with this device's id to the account server. */
    public void onNewToken() {
        Log.d(TAG, "onNewToken");
        JSONObject params = new JSONObject();
        try {
            params.put("deviceId", QuickGameManager.getInstance().getDeviceId(context));
            // Before any setToken the token is null, and org.json removes a key put with null, so
            // the request then has no pushToken field.
            params.put("pushToken", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoginStatsReporter.INSTANCE.post("/push/token", params, LoginStatsReporter.LOG_ONLY);
    }
}
