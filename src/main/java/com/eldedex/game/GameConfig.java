package com.eldedex.game;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.eldedex.game.login2.PrefsUtil;
import com.eldedex.game.login2.SessionManager;
import com.eldedex.game.model.QGUserHolder;

/**
 * The SDK's settings and its link to the game: the context given to init, the login settings, the
 * game's callback and the new-user listener.
 */
public class GameConfig {
    private static final String TAG = "GameConfig";
    private static final GameConfig instance = new GameConfig();

    public Context context;
    public QuickGameManager.SDKCallback sdkCallback;
    /** Told of each new user; the game sets it. */
    public NewUserListener loginListener;
    private LoginConfig loginConfig;

    public interface NewUserListener {
        void succeed(String uid, String uname);
    }

    /** Login screen settings, read from the SDK settings. */
    public static class LoginConfig {
        public boolean noAutoLogin;
        public boolean showLoginPolicy;
        public boolean showPolicy;
        public boolean showFacebookLargeBtn;

        public boolean noAutoLogin() {
            return noAutoLogin;
        }

        public boolean showLoginServicesAndPrivacyPolicy() {
            return showLoginPolicy;
        }

        public boolean showServicesAndPrivacyPolicy() {
            return showPolicy;
        }

        public boolean showFacebookLargeBtn() {
            return showFacebookLargeBtn;
        }
    }

    public static GameConfig getInstance() {
        return instance;
    }

    void init(Context context, QuickGameManager.SDKCallback callback) {
        this.context = context.getApplicationContext();
        this.sdkCallback = callback;
        LoginConfig config = new LoginConfig();
        config.noAutoLogin = PrefsUtil.getBoolean(context, "NoAutoLogin");
        config.showLoginPolicy = PrefsUtil.getBoolean(context, "ShowLoginPolicy");
        config.showPolicy = PrefsUtil.getBoolean(context, "ShowPolicy");
        config.showFacebookLargeBtn = PrefsUtil.getBoolean(context, "ShowFacebookLargeBtn");
        loginConfig = config;
    }

    public LoginConfig getLoginConfig() {
        if (loginConfig == null) {
            loginConfig = new LoginConfig();
        }
        return loginConfig;
    }

    /** Hands the login result to the game with the user of the current session. */
    public void loginFinishNotifyGame(QGUserHolder holder) {
        Log.d(TAG, "loginFinishNotifyGame " + holder.getStateCode());
        if (sdkCallback != null) {
            sdkCallback.onLoginFinished(SessionManager.INSTANCE.buildQGUserData(), holder);
        }
    }

    /** After a password change the session ends: the game is told of the logout. */
    public void onPasswordChanged(Activity activity) {
        Log.d(TAG, "onPasswordChanged");
        QuickGameManager.getInstance().logout(activity);
    }
}
