package com.eldedex.game.user.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldedex.game.LoginFlows;
import com.eldedex.game.R;
import com.eldedex.game.user.Accounts;
import com.gamesdk.core.FirstFragment;
import com.gamesdk.core.SecondFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.AccountServer;
import support.Servers;

import static com.eldedex.game.LoginFlows.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EmailBindChangeActivityTest {
    private static View view(Activity a, int id) {
        // Searching from the decor view reaches the views of whichever step fragment is in the
        // container.
        return a.getWindow().getDecorView().findViewById(id);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    @Test
    public void verifiesTheCurrentEmailThenMovesTheAccountToTheNewOne() throws Exception {
        Accounts.initSdk();
        Accounts.registerAndLogin("old@mail.test", "secret1");
        EmailBindChangeActivity screen = Robolectric.buildActivity(EmailBindChangeActivity.class).setup().get();
        assertEquals("Current email: old@mail.test", ((TextView) view(screen, R.id.tv_current_email)).getText().toString());

        // In the first step the code goes to the current email, so nothing needs typing before
        // this click.
        click(view(screen, R.id.btn_send_code));
        Servers.idleUntil(() -> AccountServer.lastCode("old@mail.test") != null);
        type(screen, R.id.et_code, Accounts.wrongCode("old@mail.test"));
        click(view(screen, R.id.btn_submit));
        Servers.idleUntil(() -> "invalid verification code".equals(LoginFlows.toast()));
        // The accepted first-step code is kept so the final request can be checked for it.
        String oldCode = AccountServer.lastCode("old@mail.test");
        type(screen, R.id.et_code, oldCode);
        click(view(screen, R.id.btn_submit));
        // A correct first code swaps the content container to the second step.
        Servers.idleUntil(() -> screen.getSupportFragmentManager().findFragmentById(R.id.qg_main_content) instanceof SecondFragment);

        type(screen, R.id.et_email, "new@mail.test");
        click(view(screen, R.id.btn_send_code));
        Servers.idleUntil(() -> AccountServer.lastCode("new@mail.test") != null);
        // Pins the type value that the second step puts in its code request.
        assertEquals("5", AccountServer.lastRequest("/user/sendCode").get("type").getAsString());
        type(screen, R.id.et_code, Accounts.wrongCode("new@mail.test"));
        // Clears the recorded toasts so the wait below cannot be met by the same message left over
        // from the first step.
        ShadowToast.reset();
        click(view(screen, R.id.btn_submit));
        Servers.idleUntil(() -> "invalid verification code".equals(LoginFlows.toast()));
        assertFalse(screen.isFinishing());
        type(screen, R.id.et_code, AccountServer.lastCode("new@mail.test"));
        click(view(screen, R.id.btn_submit));
        Servers.idleUntil(screen::isFinishing);

        // The final change request carries the code accepted in the first step as oldCode.
        assertEquals(oldCode, AccountServer.lastRequest("/user/changeEmail").get("oldCode").getAsString());
        // The account now exists only under the new email and still takes its old password.
        assertNull(AccountServer.account("old@mail.test"));
        assertNotNull(AccountServer.account("new@mail.test"));
        assertTrue(Accounts.canLogin("new@mail.test", "secret1"));
    }

    @Test
    public void aRecreatedScreenKeepsOneFirstStepAndBackOnItCloses() throws Exception {
        Accounts.initSdk();
        Accounts.registerAndLogin("back@mail.test", "secret1");
        ActivityController<EmailBindChangeActivity> controller = Robolectric.buildActivity(EmailBindChangeActivity.class).setup();
        // The screen is recreated right after setup, the case where a second first step could be
        // added on top of the restored one.
        EmailBindChangeActivity screen = controller.recreate().get();
        // An empty back stack with a FirstFragment in the container means recreation restored one
        // first step and added nothing.
        assertEquals(0, screen.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.qg_main_content) instanceof FirstFragment);
        // With no back-stack entry to pop, back closes the screen.
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
