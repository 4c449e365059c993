/*
 * Registers the game's native calls with the engine in init, each name tied to an SDK or activity
 * method. The engine's string argument is passed on where the callee takes one and ignored
 * elsewhere. Calls that answer do so through send, under "sendToJS_" plus the same name. login and
 * pay answer with JSON from result. The device queries answer with the bare string.
 * submitRoleData, the method references and the activity calls send nothing back from here.
 */
package ft.xwlw.wrapper;

import android.util.Log;

import ft.game.net.MyCB;
import ft.xwlw.res.MainFileCheck;
import ft.xwlw.sdk.SDKInstance;
import ft.xwlw.sdk.Utils;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's calls to the shell and the SDK, registered with the engine under the callee's name.
 * Results go back as "sendToJS_" + name; login and pay answer {"code":1 success, 2 cancel, 3 failure}.
 */
public class GameExt {
    private static final String TAG = "GameExt";

    public void init(EgretNativeAndroid nativeAndroid) {
        SDKInstance sdk = SDKInstance.getInstance();
        // The message is ignored; each of the three outcomes answers the game once through the
        // listener.
        nativeAndroid.setExternalInterface("login", message -> sdk.login(new MyCB.LoginListener() {
            @Override
            public void onLoginSucceed(String openID, String token) {
                send(nativeAndroid, "login", result(1, "uid", openID, "token", token));
            }

            @Override
            public void onLoginFailed(String reason) {
                // A null reason leaves out "msg", since org.json removes a key put with null,
                // giving {"code":3}.
                send(nativeAndroid, "login", result(3, "msg", reason));
            }

            @Override
            public void onLoginCanceled() {
                send(nativeAndroid, "login", result(2));
            }
        }));
        // Logout answers with an empty string once the SDK reports it done.
        nativeAndroid.setExternalInterface("logout", message -> sdk.logout(() -> send(nativeAndroid, "logout", "")));
        // The engine's message is handed to the SDK unchanged as the order data.
        nativeAndroid.setExternalInterface("pay", message -> sdk.pay(message, new MyCB.PayListener() {
            @Override
            public void onPaySucceed() {
                send(nativeAndroid, "pay", result(1));
            }

            @Override
            public void onPayFailed(String reason) {
                send(nativeAndroid, "pay", result(3, "msg", reason));
            }

            @Override
            public void onPayCanceled() {
                send(nativeAndroid, "pay", result(2));
            }
        }));
        // {"roleId","roleName","userLevel","serverId","serverName","vipLevel","dataType"}
        nativeAndroid.setExternalInterface("submitRoleData", message -> {
            try {
                // Every key must be present; a missing one stops the submission, which is only
                // logged and never reported to the game.
                JSONObject json = new JSONObject(message);
                sdk.submitRoleData(json.getString("roleId"), json.getString("roleName"), json.getString("userLevel"),
                        json.getString("serverId"), json.getString("serverName"), json.getString("vipLevel"),
                        json.getString("dataType"));
            } catch (JSONException e) {
                Log.e(TAG, "submitRoleData: " + e.getMessage());
            }
        });
        // These method references pass the engine's message straight to the SDK and answer
        // nothing.
        nativeAndroid.setExternalInterface("vipLevel", sdk::vipLevel);
        nativeAndroid.setExternalInterface("level", sdk::level);
        nativeAndroid.setExternalInterface("openUrl", sdk::openUrl);
        nativeAndroid.setExternalInterface("openBrowser", sdk::openBrowser);
        nativeAndroid.setExternalInterface("analytics", sdk::analytics);
        // Answers with the plain value, not JSON.
        nativeAndroid.setExternalInterface("getDeviceId", message -> send(nativeAndroid, "getDeviceId", sdk.getDeviceId()));
        nativeAndroid.setExternalInterface("getModel", message -> send(nativeAndroid, "getModel", sdk.getModel()));
        nativeAndroid.setExternalInterface("getIdfa", message -> send(nativeAndroid, "getIdfa", sdk.getIdfa()));
        // The answer of check_version is checkUpdate's message; a failed post is the empty message.
        nativeAndroid.setExternalInterface("checkUpdate", message -> sdk.checkVersion(
                body -> Utils.context.checkUpdate(body == null ? "" : body.toString())));
        nativeAndroid.setExternalInterface("hideSplash", message -> Utils.context.hideSplash());
        nativeAndroid.setExternalInterface("restart", message -> Utils.context.restart());
        nativeAndroid.setExternalInterface("exitGame", message -> Utils.context.exitGame());
        // A new checker is made for each call.
        nativeAndroid.setExternalInterface("checkMainFile", message -> new MainFileCheck().checkMainFile());
        nativeAndroid.setExternalInterface("checkCodeStart", message -> Utils.context.resManager.checkCodeStart());
    }

    private static void send(EgretNativeAndroid nativeAndroid, String name, String value) {
        Log.d(TAG, "sendToJS_" + name);
        // The game listens under "sendToJS_" plus the name it called.
        nativeAndroid.callExternalInterface("sendToJS_" + name, value);
    }

    /** {"code":code, key:value, ...} */
    private static String result(int code, String... pairs) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            // Keys and values come in pairs; an odd last key is dropped, so result(3, "msg") gives
            // {"code":3}.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                json.put(pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            // On a JSON error the pairs put so far are still returned.
            Log.e(TAG, "result", e);
        }
        return json.toString();
    }
}
