/*
 * Runs HWLoginActivity's register screen end to end against AccountServer. openRegister ticks the
 * agreement box if the login screen shows it, then opens RegisterFragment. finishNotice waits for
 * the UserNoticeDialog, dismisses it and checks the holder's state code. One test registers with a
 * mail code and a referral code after first meeting a taken address and a wrong code. The other
 * turns mail verification and invitations off on the server and checks that the register screen
 * then asks for the agreement itself.
 */
package com.eldedex.game.login2;

import android.view.View;

import com.eldedex.game.GameConfig;
import com.eldedex.game.LoginFlows;
import com.eldedex.game.R;
import com.eldedex.game.login.HWLoginActivity;
import com.gamesdk.login.UserNoticeDialog;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest {

    private static HWLoginActivity openRegister(LoginFlows game) {
        HWLoginActivity login = game.openLogin();
        // The agreement row can be hidden, as in the second test; in that case the box stays
        // unticked here and the register screen asks for it.
        if (login.findViewById(R.id.ll_agreement).getVisibility() == View.VISIBLE) {
            click(login.findViewById(R.id.cb_agree));
        }
        click(login.findViewById(R.id.tv_register));
        assertTrue(LoginFlows.screen(login) instanceof RegisterFragment);
        return login;
    }

    private static void finishNotice(HWLoginActivity login, LoginFlows game) {
        Servers.idleUntil(() -> LoginFlows.dialog(login, UserNoticeDialog.class) != null);
        LoginFlows.dialog(login, UserNoticeDialog.class).dismiss();
        // wait(0) runs the work the dismissal posted to the main looper before the state code is
        // read.
        LoginFlows.wait(0);
        assertEquals(1, game.holder.getStateCode());
    }

    @Test
    public void registerWithMailCodeAndReferralCodeLogsIn() throws Exception {
        LoginFlows game = LoginFlows.init();
        // This account already exists, so the first send-code is refused with the
        // already-registered toast and the button stays enabled.
        LoginFlows.account("old@mail.test", "secret1");
        String[] newUser = {null};
        // The listener records the uid the game is told of, which is later compared with the
        // server's new-user record.
        GameConfig.getInstance().loginListener = (uid, uname) -> newUser[0] = uid;
        HWLoginActivity login = openRegister(game);
        View send = login.findViewById(R.id.btn_send_code);
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_referral_code).getVisibility());

        type(login, R.id.et_email, "old@mail.test");
        click(send);
        Servers.idleUntil(() -> "email already registered".equals(toast()));
        assertTrue(send.isEnabled());

        type(login, R.id.et_email, "new@mail.test");
        click(send);
        Servers.idleUntil(() -> !send.isEnabled());
        // The server keeps the last code it mailed to each address, and the test reads it from
        // there.
        String code = AccountServer.lastCode("new@mail.test");
        assertTrue(text(login, R.id.btn_send_code).matches("\\d+s"));

        type(login, R.id.et_password, "secret1");
        type(login, R.id.et_referral_code, "FRIEND-2024");
        // The wrong code can never equal the real one: it is 222222 if the real code is 111111,
        // and 111111 otherwise.
        type(login, R.id.et_code, code.equals("111111") ? "222222" : "111111");
        click(login.findViewById(R.id.btn_submit));
        Servers.idleUntil(() -> "invalid verification code".equals(toast()));

        type(login, R.id.et_code, code);
        click(login.findViewById(R.id.btn_submit));
        finishNotice(login, game);
        assertEquals("new@mail.test", game.user.getUserName());
        assertEquals("FRIEND-2024", AccountServer.referralCode("new@mail.test"));
        // The new-user record can arrive after the login, so the test idles for it before
        // comparing uids.
        Servers.idleUntil(() -> AccountServer.newUsers().size() == 1);
        assertEquals(game.user.getUid(), AccountServer.newUsers().get(0).get("uid").getAsString());
        assertEquals(game.user.getUid(), newUser[0]);
    }

    @Test
    public void withoutMailCodeTheRegisterScreenAsksForTheAgreement() throws Exception {
        LoginFlows game = LoginFlows.init();
        // These server options change after init, and initAgain is called so the client reads them
        // again.
        AccountServer.setRegMailVerify(false);
        AccountServer.setRegInviteOpen(false);
        game.initAgain();
        // The login screen shows no agreement (init reads it again next time), so the register screen asks for it.
        GameConfig.getInstance().getLoginConfig().showLoginPolicy = false;
        HWLoginActivity login = openRegister(game);
        assertEquals(View.GONE, login.findViewById(R.id.ll_code).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.ll_referral_code).getVisibility());
        type(login, R.id.et_email, "free@mail.test");
        type(login, R.id.et_password, "secret1");
        click(login.findViewById(R.id.btn_submit));
        // Submitting without the agreement only toasts; no register request reaches the server.
        assertEquals(login.getString(R.string.sdk_agreement_content3), toast());
        assertNull(AccountServer.lastRequest("/user/register"));

        click(login.findViewById(R.id.cb_agree));
        click(login.findViewById(R.id.btn_submit));
        finishNotice(login, game);
        assertFalse(AccountServer.account("free@mail.test").get("isGuest").getAsBoolean());
    }
}
