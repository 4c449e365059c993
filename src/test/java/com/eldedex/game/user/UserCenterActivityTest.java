package com.eldedex.game.user;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.eldedex.game.QuickGameManager;
import com.eldedex.game.R;
import com.eldedex.game.login2.SessionManager;
import com.eldedex.game.user.activity.ChangePwdActivity;
import com.eldedex.game.user.activity.EmailBindChangeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Servers;

import static com.eldedex.game.LoginFlows.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {
    @Before
    public void setUp() throws Exception {
        Accounts.initSdk();
    }

    /** The user center the game opens, with the account server's answer shown. */
    private static UserCenterActivity open() {
        // A bare Activity stands in for the game; enterUserCenter only starts an intent from it,
        // and that intent is read back below.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        QuickGameManager.getInstance().enterUserCenter(game);
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // The labels depend on the account data fetched in the background, so reading them before
        // this data arrives would give stale text.
        Servers.idleUntil(() -> SessionManager.INSTANCE.getUserCenterData() != null);
        return center;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric's getNextStartedActivity takes the intent off the queue, so each call sees only
     * the screen this click started; if the click starts nothing it returns null and the chain
     * throws a NullPointerException.
     */
    private static String opens(Activity a, int button) {
        click(a.findViewById(button));
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsAnEmailAccountAndOpensItsScreens() throws Exception {
        Accounts.registerAndLogin("uc@mail.test", "secret1");
        UserCenterActivity center = open();
        assertEquals("Account: uc@mail.test", text(center, R.id.tv_uc_account));
        assertEquals("ID: " + SessionManager.INSTANCE.getUserData().getUid(), text(center, R.id.tv_uc_uid));
        assertEquals("Email: uc@mail.test", text(center, R.id.tv_uc_email));
        // An email account already has an email, so the bind button is hidden.
        assertEquals(View.GONE, center.findViewById(R.id.btn_uc_bind_email).getVisibility());
        assertEquals(ChangePwdActivity.class.getName(), opens(center, R.id.btn_uc_change_pwd));
        assertEquals(EmailBindChangeActivity.class.getName(), opens(center, R.id.btn_uc_change_email));

        click(center.findViewById(R.id.btn_uc_logout));
        assertFalse(SessionManager.INSTANCE.isLoggedIn());
        // Counts logouts on the LoginFlows built in setUp, so only this click is counted.
        assertEquals(1, Accounts.logouts());
        assertTrue(center.isFinishing());
    }

    @Test
    public void offersAGuestToBindAnEmail() throws Exception {
        // A guest session is made directly from the server's guest answer; parseLoginData puts it
        // in the session without a login screen.
        Object guest = Accounts.post("/user/guest", new JSONObject().put("deviceId", "guest-device"));
        SessionManager.INSTANCE.parseLoginData(guest.toString(), "1");
        UserCenterActivity center = open();
        // A guest has no password or email to change, so only the bind button stays visible.
        assertEquals("Email: not bound", text(center, R.id.tv_uc_email));
        assertEquals(View.GONE, center.findViewById(R.id.btn_uc_change_pwd).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.btn_uc_change_email).getVisibility());
        assertEquals(BindEmailActivity.class.getName(), opens(center, R.id.btn_uc_bind_email));
    }
}
