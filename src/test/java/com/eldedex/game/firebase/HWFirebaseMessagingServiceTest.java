/*
 * Calls the messaging service's callbacks directly with built RemoteMessages and a new token, then
 * checks where each one lands. Messages whose origin is "helpshift" go to HelpshiftPushHandler
 * whether or not they carry a notification. Other messages go to the listener set on
 * PushDispatcher. A new token both reaches the account server, keyed by the device's ANDROID_ID,
 * and reaches that listener. The listener is installed before each test and removed after it.
 */
package com.eldedex.game.firebase;

import android.content.Context;
import android.provider.Settings;

import com.eldedex.game.GameConfig;
import com.google.firebase.messaging.RemoteMessage;
import com.sdk.push.HelpshiftPushHandler;
import com.sdk.push.PushDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.AccountServer;
import support.Servers;

import static org.junit.Assert.assertEquals;

/** Push messages and tokens through the manifest's messaging service. */
@RunWith(RobolectricTestRunner.class)
public class HWFirebaseMessagingServiceTest {
    private HWFirebaseMessagingService service;
    /**
     * Records the "origin" of each message passed on to the listener, or "token " plus the token
     * for a new token.
     */
    private final List<String> dispatched = new ArrayList<>();

    @Before
    public void setUp() {
        service = Robolectric.setupService(HWFirebaseMessagingService.class);
        PushDispatcher.INSTANCE.setMessagingListener(new PushDispatcher.MessagingListener() {
            @Override
            public void onMessageReceived(RemoteMessage message) {
                dispatched.add(message.getData().get("origin"));
            }

            @Override
            public void onNewToken(String token) {
                dispatched.add("token " + token);
            }
        });
    }

    @After
    public void tearDown() {
        // PushDispatcher is a single INSTANCE, so the listener bound to this test's list is
        // removed once the test ends.
        PushDispatcher.INSTANCE.setMessagingListener(null);
    }

    @Test
    public void messagesWithOrWithoutANotificationAreRoutedByOrigin() {
        // The handled list lives on a singleton and may already hold messages from earlier tests,
        // so counting starts from its current size.
        int helpdesk = HelpshiftPushHandler.INSTANCE.getHandledMessages().size();
        service.onMessageReceived(new RemoteMessage.Builder().setNotification("Reply", "An agent answered")
                .addData("origin", "helpshift").build());
        service.onMessageReceived(new RemoteMessage.Builder().setNotification("Event", "Double gems")
                .addData("origin", "game").build());
        service.onMessageReceived(new RemoteMessage.Builder().addData("origin", "helpshift").addData("chat", "2").build());
        service.onMessageReceived(new RemoteMessage.Builder().addData("origin", "silent").build());
        List<java.util.Map<String, String>> handled = HelpshiftPushHandler.INSTANCE.getHandledMessages();
        // Both helpshift messages are handled, one with a notification and one data-only; "game"
        // and "silent" go to the listener in order.
        assertEquals(helpdesk + 2, handled.size());
        assertEquals("helpshift", handled.get(helpdesk).get("origin"));
        assertEquals("2", handled.get(helpdesk + 1).get("chat"));
        assertEquals(List.of("game", "silent"), dispatched);
    }

    @Test
    public void newTokenReachesTheAccountServer() throws Exception {
        Servers.fresh();
        Context app = RuntimeEnvironment.getApplication();
        // The token upload is set up with the application as GameConfig's context and a known
        // ANDROID_ID, which the server then uses as the token's key.
        GameConfig.getInstance().context = app;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "push-device");
        service.onNewToken("token-1");
        Servers.idleUntil(() -> AccountServer.pushTokens().containsKey("push-device"));
        assertEquals("token-1", AccountServer.pushTokens().get("push-device"));
        assertEquals(List.of("token token-1"), dispatched);
    }
}
