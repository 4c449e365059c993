package com.eldedex.game.user;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.eldedex.game.QuickGameManager;
import com.eldedex.game.bean.QGUserData;
import com.eldedex.game.login2.LoginStatsReporter;
import com.eldedex.game.login2.RequestCallback;
import com.eldedex.game.login2.SessionManager;
import com.eldedex.game.model.QGUserHolder;
import com.gamesdk.core.ApiError;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.AccountServer;
import support.Servers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test support for the account screens: the SDK started on fresh servers, accounts and sessions made through the SDK's server client. */
public final class Accounts {
    /** How many times the game was told of a logout. */
    public static int logouts;

    private Accounts() {
    }

    public static void initSdk() throws Exception {
        Servers.fresh();
        AccountServer.setRegMailVerify(false);
        logouts = 0;
        // The host has no device id of its own; guest login needs one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        boolean[] done = {false};
        QuickGameManager.getInstance().init(RuntimeEnvironment.getApplication(), "demo", new QuickGameManager.SDKCallback() {
            @Override
            public void onInitFinished(boolean success, String productId) {
                done[0] = true;
            }

            @Override
            public void onLoginFinished(QGUserData data, QGUserHolder holder) {
            }

            @Override
            public void onLogout() {
                logouts++;
            }

            @Override
            public void onGooglePlaySub(String appsku, String ggsku, boolean paySuccess, boolean isExternal) {
            }
        });
        Servers.idleUntil(() -> done[0]);
    }

    /** The answer of the account server: the data (JSONObject) or the ApiError. */
    public static Object post(String path, JSONObject body) {
        Object[] out = {null};
        LoginStatsReporter.INSTANCE.post(path, body, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                out[0] = result;
            }

            @Override
            public void onFailed(ApiError error) {
                out[0] = error;
            }
        });
        Servers.idleUntil(() -> out[0] != null);
        return out[0];
    }

    public static boolean canLogin(String email, String password) throws Exception {
        return post("/user/login", new JSONObject().put("account", email).put("password", password).put("deviceId", "d1"))
                instanceof JSONObject;
    }

    /** Registers an email account and makes it the session's. */
    public static void registerAndLogin(String email, String password) throws Exception {
        Object data = post("/user/register", new JSONObject().put("email", email).put("password", password).put("deviceId", "d1"));
        assertTrue(String.valueOf(data), SessionManager.INSTANCE.parseLoginData(data.toString(), "13"));
    }

    /** A code other than the one the server sent. */
    public static String wrongCode(String email) {
        return String.format("%06d", (Integer.parseInt(AccountServer.lastCode(email)) + 1) % 1_000_000);
    }

    /** Clicks after the half second the SDK's click debounce needs. */
    public static void click(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(v.performClick());
    }

    /** The text of the last toast ToastHelper showed ("" when none). */
    public static String lastToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }
}
