/*
 * Callbacks a login screen fires at the activity hosting it: credential, guest and third-party
 * logins, the account screens, cancelling, showing errors and switching to another login fragment
 * by type.
 */
package com.eldedex.game.login2;

/** What the login screens ask of their host. */
public interface LoginListener {
    void onLogin(String username, String password);

    void onGuestLogin();

    void onRegister();

    void onResetPassword();

    void onCancel();

    void onErrorMessage(String message);

    void onLoginFailed(String message);

    void onThirdPartyLogin(String code, String did, String type, String unionid, String openId);

    void onExitLogin();

    void showLoginFragment(int loginType);
}
