/*
 * Builds its flags on the first getInstance call from PrefsUtil keys, using GameConfig's context,
 * so QuickGameManager.init must have run first. Later calls return the same values.
 */
package com.eldedex.game.login2;

import android.content.Context;

import com.eldedex.game.GameConfig;

/**
 * Switches of the login screens, read once from the SDK settings.
 */
public class AppConfig {
    private static AppConfig instance;

    public boolean tokenLoginEnabled;
    public boolean forceGuestBind;
    public boolean showAccountLogin;
    public boolean hideEmailLogin;
    public boolean showLogo;
    public boolean showFloatLogo;

    public static AppConfig getInstance() {
        if (instance == null) {
            // This is null before GameConfig.init, since that is where the context is set.
            Context context = GameConfig.getInstance().context;
            AppConfig config = new AppConfig();
            config.tokenLoginEnabled = PrefsUtil.getBoolean(context, "TokenLogin");
            config.forceGuestBind = PrefsUtil.getBoolean(context, "ForceGuestBind");
            config.showAccountLogin = PrefsUtil.getBoolean(context, "ShowAccountLogin");
            config.hideEmailLogin = PrefsUtil.getBoolean(context, "HideEmailLogin");
            config.showLogo = PrefsUtil.getBoolean(context, "ShowLogo");
            config.showFloatLogo = PrefsUtil.getBoolean(context, "ShowFloatLogo");
            // Stored only after all six flags are read.
            instance = config;
        }
        return instance;
    }
}
