package com.gamesdk.login;

import com.eldedex.game.LoginFlows;
import com.eldedex.game.R;
import com.eldedex.game.login.HWLoginActivity;
import com.eldedex.game.login2.CommitSuccessDialogFragment;

import org.json.JSONObject;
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
public class ResetFragmentTest {

    @Test
    public void forgotPasswordSendsACodeThenTheNewPasswordLogsIn() throws Exception {
        LoginFlows game = LoginFlows.init();
        LoginFlows.account("dan@mail.test", "secret1");
        HWLoginActivity login = game.openLogin();
        // The agreement box is ticked first because the following steps run on the login screen
        // only after it.
        click(login.findViewById(R.id.cb_agree));
        click(login.findViewById(R.id.tv_forgot));
        assertTrue(LoginFlows.screen(login) instanceof ResetFragment);

        type(login, R.id.et_email, "nobody@mail.test");
        click(login.findViewById(R.id.btn_submit));
        Servers.idleUntil(() -> "account does not exist".equals(toast()));
        type(login, R.id.et_email, "dan@mail.test");
        click(login.findViewById(R.id.btn_submit));
        Servers.idleUntil(() -> LoginFlows.dialog(login, CommitSuccessDialogFragment.class) != null);
        // Waits a little past the success dialog's time, after which the reset-password step
        // replaces the request step.
        LoginFlows.wait(2100);
        assertTrue(LoginFlows.screen(login) instanceof ResetPasswordFragment);
        assertEquals("dan@mail.test", text(login, R.id.tv_account));

        String code = AccountServer.lastCode("dan@mail.test");
        // If the sent code is "111111" the test types "222222", otherwise "111111", so the typed
        // code always differs from the sent one.
        type(login, R.id.et_code, code.equals("111111") ? "222222" : "111111");
        type(login, R.id.et_password, "newpass1");
        click(login.findViewById(R.id.btn_submit));
        Servers.idleUntil(() -> "invalid verification code".equals(toast()));
        type(login, R.id.et_code, code);
        click(login.findViewById(R.id.btn_submit));
        Servers.idleUntil(() -> LoginFlows.dialog(login, UserNoticeDialog.class) != null);
        // The notice dialog is dismissed and wait(0) runs what is already queued, after which the
        // holder and user reflect the finished login.
        LoginFlows.dialog(login, UserNoticeDialog.class).dismiss();
        LoginFlows.wait(0);
        assertEquals(1, game.holder.getStateCode());
        assertEquals("dan@mail.test", game.user.getUserName());
        // Logs in to the account server with the new password to confirm that the reset reached
        // it.
        LoginFlows.call("/user/login", new JSONObject().put("account", "dan@mail.test").put("password", "newpass1"));
    }
}
