/*
 * End-to-end tests of the login activity. Each test starts from LoginFlows.init and creates
 * accounts directly on the server. It opens HWLoginActivity through the game's login call, fills
 * fields with type and presses buttons with the debounced click helper, then waits with
 * Servers.idleUntil for the server's answers. Every result is checked from two sides: the game's
 * holder state code and user data, and the server's own records.
 */
package com.eldedex.game.login;

import android.view.View;
import android.widget.CheckBox;

import com.eldedex.game.LoginFlows;
import com.eldedex.game.QuickGameManager;
import com.eldedex.game.R;
import com.eldedex.game.login2.AppConfig;
import com.eldedex.game.login2.EmailLoginFragment;
import com.eldedex.game.login2.GSLoginFragment;
import com.eldedex.game.login2.GameTipsFragment;
import com.eldedex.game.login2.LoginFragment;
import com.eldedex.game.login2.SessionManager;
import com.gamesdk.login.AutoLoginDialog;
import com.gamesdk.login.InviteFragment;
import com.gamesdk.login.UserNoticeDialog;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AccountServer;
import support.Servers;

import static com.eldedex.game.LoginFlows.click;
import static com.eldedex.game.LoginFlows.text;
import static com.eldedex.game.LoginFlows.toast;
import static com.eldedex.game.LoginFlows.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HWLoginActivityTest {

    @Test
    public void emailLoginChecksInputShowsServerErrorThenLogsInWithNotice() throws Exception {
        LoginFlows game = LoginFlows.init();
        String uid = LoginFlows.account("ann@mail.test", "secret1").getJSONObject("userData").getString("uid");
        HWLoginActivity login = game.openLogin();
        assertTrue(LoginFlows.screen(login) instanceof GSLoginFragment);
        View button = login.findViewById(R.id.btn_login);

        // With the agreement box unticked, login only shows the agreement toast.
        click(button);
        assertEquals(login.getString(R.string.sdk_agreement_content3), toast());
        click(login.findViewById(R.id.cb_agree));
        // Both fields empty: each field gets its own tip, and nothing is sent.
        click(button);
        assertEquals(login.getString(R.string.hw_error_email_empty), text(login, R.id.tv_tips_email));
        assertEquals(login.getString(R.string.hw_error_password_empty), text(login, R.id.tv_tips_password));
        // "ann@mail" is refused as an email and the five-character "12345" as a password, while
        // the seven-character passwords used later pass this check.
        type(login, R.id.et_email, "ann@mail");
        type(login, R.id.et_password, "12345");
        click(button);
        assertEquals(login.getString(R.string.hw_error_email_invalid), text(login, R.id.tv_tips_email));
        assertEquals(login.getString(R.string.hw_error_password_invalid), text(login, R.id.tv_tips_password));

        type(login, R.id.et_email, "ann@mail.test");
        type(login, R.id.et_password, "wrong12");
        // A wrong password comes back as the server's error toast, and the button is clickable
        // again for another try.
        click(button);
        Servers.idleUntil(() -> "wrong account or password".equals(toast()));
        assertTrue(button.isClickable());

        type(login, R.id.et_password, "secret1");
        click(button);
        // A successful login first shows the welcome notice; the game is told only once the
        // notice's enter button is clicked.
        Servers.idleUntil(() -> LoginFlows.dialog(login, UserNoticeDialog.class) != null);
        UserNoticeDialog notice = (UserNoticeDialog) LoginFlows.dialog(login, UserNoticeDialog.class);
        assertEquals("Welcome back, ann@mail.test", LoginFlows.text(notice.getDialog(), R.id.tv_notice_content));
        click(notice.getDialog().findViewById(R.id.btn_notice_enter));
        assertEquals(1, game.holder.getStateCode());
        assertEquals(uid, game.user.getUid());
        // The token handed to the game is valid on the server for the same uid.
        LoginFlows.assertServerToken(game.user);
        assertTrue(login.isFinishing());
    }

    /**
     * Opens the login activity, swaps in the LoginFragment chooser, and goes to its email screen
     * with the agreement ticked.
     */
    private static HWLoginActivity emailScreenOfTheChooser(LoginFlows game) {
        HWLoginActivity login = game.openLogin();
        LoginFragment chooser = new LoginFragment();
        chooser.setHost(login);
        login.replaceFragment(chooser, "TAG_Login");
        // wait(0) runs the pending fragment transaction so the chooser's views exist before they
        // are clicked.
        LoginFlows.wait(0);
        click(login.findViewById(R.id.ll_email));
        assertTrue(LoginFlows.screen(login) instanceof EmailLoginFragment);
        // A click toggles the box, so it is clicked only when it is still unticked.
        if (!((CheckBox) login.findViewById(R.id.cb_agree)).isChecked()) {
            click(login.findViewById(R.id.cb_agree));
        }
        return login;
    }

    @Test
    public void theEmailScreenOfTheChooserLogsInByPasswordOrAsAGuestWithTheBindSuggestion() throws Exception {
        LoginFlows game = LoginFlows.init();
        LoginFlows.account("dee@mail.test", "secret1");
        HWLoginActivity login = emailScreenOfTheChooser(game);
        type(login, R.id.et_email, "dee@mail.test");
        type(login, R.id.et_password, "secret1");
        click(login.findViewById(R.id.btn_login));
        Servers.idleUntil(() -> LoginFlows.dialog(login, UserNoticeDialog.class) != null);
        // Dismissing the notice instead of pressing enter also completes the login once the queued
        // work runs.
        LoginFlows.dialog(login, UserNoticeDialog.class).dismiss();
        LoginFlows.wait(0);
        assertEquals(1, game.holder.getStateCode());
        assertEquals("dee@mail.test", game.user.getUserName());

        // Clearing holder after logout makes the later checks see only what the guest login
        // delivers.
        QuickGameManager.getInstance().logout(game.game);
        game.holder = null;
        HWLoginActivity guest = emailScreenOfTheChooser(game);
        click(guest.findViewById(R.id.ll_guest_login_new));
        // A guest login first shows the tips screen, and the game gets no holder until continue is
        // clicked.
        Servers.idleUntil(() -> LoginFlows.screen(guest) instanceof GameTipsFragment);
        assertEquals(null, game.holder);
        click(guest.findViewById(R.id.tv_continue));
        assertEquals(1, game.holder.getStateCode());
        assertTrue(game.user.isGuest());
        assertEquals("1", game.user.getOpenType());
        // The guest's user name is the one the server generated for that uid, and its open type is
        // "1".
        assertEquals(AccountServer.accountByUid(game.user.getUid()).get("username").getAsString(), game.user.getUserName());
    }

    /**
     * A saved session makes the next login offer it in a dialog; with tokenLoginEnabled it logs in
     * directly with the saved token.
     */
    @Test
    public void theNextStartOffersTheSavedAccountOrLogsInWithItsToken() throws Exception {
        LoginFlows game = LoginFlows.init();
        JSONObject saved = LoginFlows.account("bob@mail.test", "secret1");
        // Saving this account's login data is what makes the next openLogin show the
        // AutoLoginDialog.
        SessionManager.INSTANCE.parseLoginData(saved.toString(), "13");

        HWLoginActivity login = game.openLogin();
        AutoLoginDialog offer = (AutoLoginDialog) LoginFlows.dialog(login, AutoLoginDialog.class);
        assertEquals("bob@mail.test", LoginFlows.text(offer.getDialog(), R.id.tv_auto_account));
        login.onActivityResult(1211, android.app.Activity.RESULT_CANCELED, null); // no screen behind the offer yet
        // Choosing another account drops the offer and shows the email login screen.
        click(offer.getDialog().findViewById(R.id.tv_auto_other));
        assertTrue(LoginFlows.screen(login) instanceof GSLoginFragment);

        login = game.openLogin();
        offer = (AutoLoginDialog) LoginFlows.dialog(login, AutoLoginDialog.class);
        click(offer.getDialog().findViewById(R.id.btn_auto_login));
        Servers.idleUntil(() -> game.holder != null);
        assertEquals(1, game.holder.getStateCode());
        // Accepting the offer sends the saved authToken to /user/token.
        assertEquals(saved.getString("authToken"), AccountServer.lastRequest("/user/token").get("authToken").getAsString());
        assertTrue(login.isFinishing());

        // AppConfig is shared across tests, so the flag is reset in finally even if an assertion
        // fails.
        AppConfig.getInstance().tokenLoginEnabled = true;
        try {
            game.holder = null;
            HWLoginActivity direct = game.openLogin();
            Servers.idleUntil(() -> game.holder != null);
            assertEquals(null, LoginFlows.dialog(direct, AutoLoginDialog.class));
            assertEquals(saved.getJSONObject("userData").getString("uid"), game.user.getUid());

            // A token the server no longer knows leads back to the login screen with its message.
            RuntimeEnvironment.getApplication().getSharedPreferences("qg_last_login", 0).edit().putString("authToken", "stale").commit();
            HWLoginActivity refused = game.openLogin();
            Servers.idleUntil(() -> LoginFlows.screen(refused) instanceof GSLoginFragment);
            // The stale token is refused by the server, and its message is shown as a toast.
            assertEquals("invalid or expired token", toast());
        } finally {
            AppConfig.getInstance().tokenLoginEnabled = false;
        }
    }

    @Test
    public void anAccountThatNeedsActivationGoesOnAfterAValidInviteCode() throws Exception {
        LoginFlows game = LoginFlows.init();
        LoginFlows.account("cy@mail.test", "secret1");
        // With invites required, a correct password leads to the invite screen instead of the
        // notice.
        AccountServer.setInviteRequired(true);
        HWLoginActivity login = game.openLogin();
        click(login.findViewById(R.id.cb_agree));
        type(login, R.id.et_email, "cy@mail.test");
        type(login, R.id.et_password, "secret1");
        click(login.findViewById(R.id.btn_login));
        Servers.idleUntil(() -> LoginFlows.screen(login) instanceof InviteFragment);

        View submit = login.findViewById(R.id.btn_submit);
        // An empty code is refused locally, "NOPE" by the server, and "INVITE-ALPHA" is accepted.
        click(submit);
        assertEquals(login.getString(R.string.hw_error_invite_empty), toast());
        type(login, R.id.et_invite_code, "NOPE");
        click(submit);
        Servers.idleUntil(() -> "invalid invite code".equals(toast()));
        type(login, R.id.et_invite_code, "INVITE-ALPHA");
        click(submit);
        Servers.idleUntil(() -> LoginFlows.dialog(login, UserNoticeDialog.class) != null);
        LoginFlows.dialog(login, UserNoticeDialog.class).dismiss();
        LoginFlows.wait(0);
        assertEquals(1, game.holder.getStateCode());
        // The server marks the account as activated after the accepted code.
        assertTrue(AccountServer.account("cy@mail.test").get("activated").getAsBoolean());
    }
}
