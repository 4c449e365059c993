/*
 * Receives Firebase Cloud Messaging pushes and token refreshes, logs them, and forwards them.
 * Messages whose data map has origin "helpshift" go to HelpshiftPushHandler; all others, including
 * those with no origin, go to the PushDispatcher listener. A new token is stored through
 * HWFirebaseManager, which is then notified, before the listener receives it.
 */
package com.eldedex.game.firebase;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sdk.push.HelpshiftPushHandler;
import com.sdk.push.PushDispatcher;

import java.util.Map;

public class HWFirebaseMessagingService extends FirebaseMessagingService {
  private static final String TAG = "GSFirebaseMsgService";

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    Log.i(TAG, "onMessageReceived");

    // Data-only messages (no notification block) are routed the same way.
    if (remoteMessage.getNotification() != null) {

      // The notification title and body are only logged; routing depends solely on the data map.
      Log.i(TAG, "remoteMessage Title:" + remoteMessage.getNotification().getTitle());
      Log.i(TAG, "remoteMessage messageBody:" + remoteMessage.getNotification().getBody());
    }

    Map<String, String> data = remoteMessage.getData();

    // A missing "origin" key yields null, which the null check below sends to the default
    // listener.
    String origin = data.get("origin");
    Log.i(TAG, "remoteMessage origin:" + data.get("origin"));

    /// helpshift receive message
    if (origin != null && origin.equals("helpshift")) {
      HelpshiftPushHandler.INSTANCE.handleMessage(data);
    } else {
      PushDispatcher.INSTANCE.getMessagingListener().onMessageReceived(remoteMessage);
    }
  }

  @Override
  public void onNewToken(String token) {
    Log.i(TAG, "Refreshed token: " + token);
    // The token is stored before onNewToken is called on the manager.
    HWFirebaseManager.getInstance(this.getApplicationContext()).setToken(token);
    HWFirebaseManager.getInstance(this.getApplicationContext()).onNewToken();
    PushDispatcher.INSTANCE.getMessagingListener().onNewToken(token);

  }
}
