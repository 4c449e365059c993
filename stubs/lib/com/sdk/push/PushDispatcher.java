// Stand-in for the push dispatcher of the push SDK (com.sdk.push), shaped like a Kotlin object for
// Java callers (PushDispatcher.INSTANCE). It holds the game's messaging listener (Kotlin property
// messagingListener); until the game sets one (or after it sets null) a listener that only logs
// is used, so the service always has one to call.
package com.sdk.push;

import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

public final class PushDispatcher {
    public static final PushDispatcher INSTANCE = new PushDispatcher();

    public interface MessagingListener {
        void onMessageReceived(RemoteMessage message);

        void onNewToken(String token);
    }

    private static final MessagingListener LOG_ONLY = new MessagingListener() {
        @Override
        public void onMessageReceived(RemoteMessage message) {
            Log.d("PushDispatcher", "no listener set, message dropped: " + message.getData());
        }

        @Override
        public void onNewToken(String token) {
            Log.d("PushDispatcher", "no listener set, token dropped");
        }
    };

    private volatile MessagingListener messagingListener = LOG_ONLY;

    private PushDispatcher() {
    }

    public MessagingListener getMessagingListener() {
        return messagingListener;
    }

    public void setMessagingListener(MessagingListener listener) {
        messagingListener = listener == null ? LOG_ONLY : listener;
    }
}
