package com.eldedex.game.user;

import com.eldedex.game.LoginFlows;
import com.eldedex.game.login2.LoginStatsReporter;
import com.eldedex.game.login2.RequestCallback;
import com.eldedex.game.login2.SessionManager;
import com.gamesdk.core.ApiError;

import org.json.JSONObject;

import standin.AccountServer;
import support.Servers;

import static org.junit.Assert.assertTrue;

/** Test support for the account screens: the SDK started on fresh servers, accounts and sessions made through the SDK's server client. */
public final class Accounts {
    private static LoginFlows game;

    private Accounts() {
    }

    public static void initSdk() throws Exception {
        game = LoginFlows.init();
        AccountServer.setRegMailVerify(false);
    }

    /** How many times the game was told of a logout. */
    public static int logouts() {
        return game.logouts;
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
}
