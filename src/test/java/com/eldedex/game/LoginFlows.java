package com.eldedex.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.eldedex.game.bean.QGUserData;
import com.eldedex.game.login.HWLoginActivity;
import com.eldedex.game.login2.LoginInitializer;
import com.eldedex.game.login2.SessionManager;
import com.eldedex.game.model.QGUserHolder;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ft.game.net.HttpClient;
import standin.AccountServer;
import support.Servers;

import static org.robolectric.Shadows.shadowOf;

/** The game's side of the SDK in tests: init with the servers running, the login screen, what the game heard. */
public class LoginFlows implements QuickGameManager.SDKCallback {
    public Boolean initOk;
    public QGUserHolder holder;
    public QGUserData user;
    public int logouts;
    public final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    /** Fresh servers and SDK state, then QuickGameManager.init as the game calls it. */
    public static LoginFlows init() throws Exception {
        Servers.fresh();
        SessionManager.INSTANCE.clear();
        LoginInitializer.setListener(null);
        GameConfig.getInstance().loginListener = null;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        LoginFlows flows = new LoginFlows();
        flows.initAgain();
        return flows;
    }

    /** QuickGameManager.init once more, so the init data follows the server's switches. */
    public void initAgain() {
        initOk = null;
        QuickGameManager.getInstance().init(game, "demo", this);
        Servers.idleUntil(() -> initOk != null);
    }

    /** The game's login call: the login activity it starts. */
    public HWLoginActivity openLogin() {
        QuickGameManager.getInstance().login(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(HWLoginActivity.class, intent).setup().get();
    }

    /** Calls the account server as another client would; answers the data, or fails on an error. */
    public static JSONObject call(String path, JSONObject body) {
        JSONObject answer = HttpClient.post(AccountServer.BASE_URL + path, body.toString());
        if (answer.optInt("code") != 0) {
            throw new AssertionError(path + ": " + answer);
        }
        return answer.optJSONObject("data");
    }

    /** An email account made on the server, without a code. */
    public static JSONObject account(String email, String password) throws Exception {
        AccountServer.setRegMailVerify(false);
        JSONObject data = call("/user/register", new JSONObject().put("email", email).put("password", password));
        AccountServer.setRegMailVerify(true);
        return data;
    }

    public static Fragment screen(HWLoginActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.qg_main_content);
    }

    public static DialogFragment dialog(HWLoginActivity activity, Class<? extends DialogFragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** A click a moment after the last one (the login buttons ignore double clicks). */
    public static void click(View view) {
        wait(600);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The text of the last toast (ToastHelper's own layout), or null. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** Lets delayed work run (dialog timers, the click debounce). */
    public static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The token the game got is one the server knows for the same user. */
    public static void assertServerToken(QGUserData user) throws Exception {
        JSONObject data = call("/user/token", new JSONObject().put("authToken", user.getToken()));
        if (!data.getJSONObject("userData").getString("uid").equals(user.getUid())) {
            throw new AssertionError("token of another user");
        }
    }

    @Override
    public void onInitFinished(boolean success, String productId) {
        initOk = success;
    }

    @Override
    public void onLoginFinished(QGUserData data, QGUserHolder holder) {
        this.user = data;
        this.holder = holder;
    }

    @Override
    public void onLogout() {
        logouts++;
    }

    @Override
    public void onGooglePlaySub(String appsku, String ggsku, boolean paySuccess, boolean isExternal) {
    }
}
