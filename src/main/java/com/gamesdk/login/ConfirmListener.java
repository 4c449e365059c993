package com.gamesdk.login;

/** A screen that the user confirms to finish the login (the invite screen). */
public interface ConfirmListener {
    void onLoginCompleted();
}
