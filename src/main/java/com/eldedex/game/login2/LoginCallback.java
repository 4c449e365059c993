package com.eldedex.game.login2;

/** The outcome of a third-party sign-in. */
public interface LoginCallback {
    void onSuccess(String uid, String name, String accessToken, String appToken, String openType);

    void onError(String openType, String error);

    void onCancel(String openType);
}
