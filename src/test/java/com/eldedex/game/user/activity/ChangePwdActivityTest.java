/*
 * Tests the change-password screen for a logged-in email account made in setUp. It keeps the
 * ActivityController so one test can recreate the screen. submit() types the old and new password
 * and clicks submit. The tests check local checks that never reach the server, the server's
 * refusal of a wrong old password, and a success that shows a notice, then closes the screen and
 * ends the session. They also check that the notice still goes away by itself after the screen is
 * recreated.
 */
package com.eldedex.game.user.activity;

import android.os.Looper;
import android.widget.EditText;

import com.eldedex.game.LoginFlows;
import com.eldedex.game.R;
import com.eldedex.game.login2.SessionManager;
import com.eldedex.game.user.Accounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.AccountServer;
import support.Servers;

import static com.eldedex.game.LoginFlows.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {
    /**
     * Kept so that recreate() can be called on the same screen in the recreation test.
     */
    private ActivityController<ChangePwdActivity> controller;
    private ChangePwdActivity screen;

    @Before
    public void setUp() throws Exception {
        Accounts.initSdk();
        Accounts.registerAndLogin("pw@mail.test", "secret1");
        // setup() runs the screen up to resumed, so its views exist for submit.
        controller = Robolectric.buildActivity(ChangePwdActivity.class).setup();
        screen = controller.get();
    }

    private void submit(String oldPassword, String newPassword) {
        ((EditText) screen.findViewById(R.id.et_old_pw)).setText(oldPassword);
        ((EditText) screen.findViewById(R.id.et_new_pw)).setText(newPassword);
        click(screen.findViewById(R.id.bt_submit));
    }

    @Test
    public void refusesAnInvalidOrUnchangedPassword() {
        // "abc" fails the local password rule, so the toast comes at once without any server call.
        submit("secret1", "abc");
        assertEquals(screen.getString(R.string.hw_error_password_invalid), LoginFlows.toast());
        submit("secret1", "secret1");
        // A new password equal to the old one is also refused on the device.
        assertEquals(screen.getString(R.string.hw_changePassword_can_not_equal), LoginFlows.toast());
        // Proves neither refused input reached the server.
        assertNull(AccountServer.lastRequest("/user/changePassword"));

        // "wrong11" passes the local rules, so this attempt does reach the server, which rejects
        // the old password.
        submit("wrong11", "secret2");
        Servers.idleUntil(() -> "old password wrong".equals(LoginFlows.toast()));
        // A refused change must not end the session.
        assertTrue(SessionManager.INSTANCE.isLoggedIn());
    }

    @Test
    public void changesThePasswordAndLogsOut() throws Exception {
        submit("secret1", "secret2");
        // The success notice is shown as a fragment with this tag once the server accepts the
        // change; the screen stays open until the notice closes.
        Servers.idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("CommittingSuccessFragment") != null);
        assertFalse(screen.isFinishing());
        // The success notice closes itself after 2 s, then the screen closes and the session ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(screen.isFinishing());
        assertFalse(SessionManager.INSTANCE.isLoggedIn());
        assertEquals(1, Accounts.logouts());
        // The old password no longer works and the new one does, so the change reached the server.
        assertFalse(Accounts.canLogin("pw@mail.test", "secret1"));
        assertTrue(Accounts.canLogin("pw@mail.test", "secret2"));
    }

    @Test
    public void theSuccessNoticeStillClosesItselfWhenTheScreenIsRecreated() {
        submit("secret1", "secret2");
        Servers.idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("CommittingSuccessFragment") != null);
        // Recreation hands the fragment manager's state to a new activity, so the notice must be
        // found again in the recreated screen's manager.
        ChangePwdActivity recreated = controller.recreate().get();
        assertNotNull(recreated.getSupportFragmentManager().findFragmentByTag("CommittingSuccessFragment"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds of main-looper time pass the notice's delay, so it must have closed itself
        // even though the screen that showed it is gone.
        assertNull(recreated.getSupportFragmentManager().findFragmentByTag("CommittingSuccessFragment"));
    }
}
