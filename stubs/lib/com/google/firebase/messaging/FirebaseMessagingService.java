// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): the base of the app's push
// service. There is no push server here: a test (or a host) delivers a message or a token by calling
// onMessageReceived / onNewToken on the service; the base does nothing with them.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
