package com.gamesdk.login;

import com.eldedex.game.login2.RegisterCallback;

/** What the register and reset screens ask of the login host. */
public interface LoginFragmentListener extends RegisterCallback {
    void onResetSubmit(String account, String password, String newPassword, String code);

    void onVerifyAccount(String account);

    void onBackToLogin();
}
