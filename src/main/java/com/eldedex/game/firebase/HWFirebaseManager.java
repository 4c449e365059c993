package com.eldedex.game.firebase;

import android.content.Context;

/** Keeps the push token and sends it to the account server. */
public class HWFirebaseManager {
    private static HWFirebaseManager instance;
    private final Context context;
    private String token;

    private HWFirebaseManager(Context context) {
        this.context = context;
    }

    public static synchronized HWFirebaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new HWFirebaseManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void onNewToken() {
        throw new UnsupportedOperationException("TODO push");
    }
}
