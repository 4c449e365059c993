package com.gamesdk.login;

/** Navigation the login screens ask of their activity. */
public interface ActivityEventListener {
    void onPopBackStack();
}
