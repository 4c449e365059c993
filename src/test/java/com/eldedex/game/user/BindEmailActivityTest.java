package com.eldedex.game.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.eldedex.game.LoginFlows;
import com.eldedex.game.R;
import com.eldedex.game.login.HWLoginActivity;
import com.eldedex.game.login2.SessionManager;
import com.gamesdk.core.BindFailedRegistry;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.AccountServer;
import support.Servers;

import static com.eldedex.game.LoginFlows.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BindEmailActivityTest {
    @Before
    public void setUp() throws Exception {
        Accounts.initSdk();
    }

    /**
     * Overwrites all three fields on every call, so passing "" as the code empties the code field
     * before the code is requested.
     */
    private static void fill(Activity a, String email, String code, String password) {
        ((EditText) a.findViewById(R.id.et_email)).setText(email);
        ((EditText) a.findViewById(R.id.et_code)).setText(code);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
    }

    @Test
    public void guestBindsAnEmailFromTheBindSuggestion() throws Exception {
        // With autologin false the login screen does not sign in on its own and waits for the
        // guest choice made below.
        HWLoginActivity login = Robolectric.buildActivity(HWLoginActivity.class,
                new Intent().putExtra("autologin", false)).setup().get();
        login.onGuestLogin();
        // The guest login answers on a background call, and the bind suggestion only appears after
        // that answer.
        Servers.idleUntil(() -> login.findViewById(R.id.tv_register_tomato) != null);
        click(login.findViewById(R.id.tv_register_tomato));
        // The intent the click started is used below to build the bind screen, so that screen gets
        // the same extras the login screen gave it.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(BindEmailActivity.class.getName(), next.getComponent().getClassName());

        BindEmailActivity bind = Robolectric.buildActivity(BindEmailActivity.class, next).setup().get();
        String email = "player@mail.test";
        fill(bind, email, "", "secret1");
        click(bind.findViewById(R.id.btn_send_code));
        Servers.idleUntil(() -> AccountServer.lastCode(email) != null);
        // Pins the type value that the bind screen puts in its code request.
        assertEquals("2", AccountServer.lastRequest("/user/sendCode").get("type").getAsString());

        // wrongCode adds one to the last sent code modulo 1 000 000 and pads it to six digits, so
        // "999999" becomes "000000"; it never equals the sent code.
        fill(bind, email, Accounts.wrongCode(email), "secret1");
        click(bind.findViewById(R.id.btn_submit));
        Servers.idleUntil(() -> "invalid verification code".equals(LoginFlows.toast()));
        assertFalse(bind.isFinishing());
        // A rejected code must neither create the account on the server nor end the guest state.
        assertNull(AccountServer.account(email));
        assertTrue(SessionManager.INSTANCE.getUserData().isGuest());

        fill(bind, email, AccountServer.lastCode(email), "secret1");
        click(bind.findViewById(R.id.btn_submit));
        Servers.idleUntil(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals(email, SessionManager.INSTANCE.getUserData().getUsername());
        assertFalse(SessionManager.INSTANCE.getUserData().isGuest());
        // The new account takes the password typed on the bind form.
        assertTrue(Accounts.canLogin(email, "secret1"));
    }

    @Test
    public void anEmailOfAnotherAccountShowsTheDialogAndTellsTheGame() throws Exception {
        // initSdk turned mail verification off, so registration needs no code; the guest login
        // below replaces this session, leaving a guest that tries to bind an email that is already
        // taken.
        Accounts.registerAndLogin("taken@mail.test", "secret1");
        Object guest = Accounts.post("/user/guest", new JSONObject().put("deviceId", "guest-device"));
        SessionManager.INSTANCE.parseLoginData(guest.toString(), "1");
        List<String> failures = new ArrayList<>();
        // Each reported bind failure is recorded as "code message", so the assertion below can
        // check the code prefix alone.
        BindFailedRegistry.setListener((code, msg) -> failures.add(code + " " + msg));

        BindEmailActivity bind = Robolectric.buildActivity(BindEmailActivity.class).setup().get();
        fill(bind, "taken@mail.test", "", "secret2");
        click(bind.findViewById(R.id.btn_send_code));
        Servers.idleUntil(() -> AccountServer.lastCode("taken@mail.test") != null);
        fill(bind, "taken@mail.test", AccountServer.lastCode("taken@mail.test"), "secret2");
        click(bind.findViewById(R.id.btn_submit));
        Servers.idleUntil(() -> !failures.isEmpty());

        assertTrue(failures.get(0), failures.get(0).startsWith("40045 "));
        assertEquals(bind.getString(R.string.hw_accountCenter_email_band),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_txt_message)).getText().toString());
        assertFalse(bind.isFinishing());
        assertTrue(SessionManager.INSTANCE.getUserData().isGuest());
        // The existing account keeps its own password, so the "secret2" typed on the form was not
        // applied to it.
        assertTrue(Accounts.canLogin("taken@mail.test", "secret1"));
        // The listener is global, so it is cleared to keep later tests from adding to this test's
        // list.
        BindFailedRegistry.setListener(null);
    }
}
