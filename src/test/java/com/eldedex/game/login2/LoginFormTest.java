/*
 * Tests the register form's input rules and its send-code button under Robolectric. setUp inflates
 * the register layout into a bare activity, wraps it in a LoginForm and turns mail verification
 * back on in the shared session config. The tests type through the LoginFlows helpers, then read
 * the form's getters. While a field is invalid, its getter returns an empty string and toasts that
 * field's message. The countdown test advances the main looper clock with LoginFlows.wait and
 * reads the button's label and enabled state.
 */
package com.eldedex.game.login2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.eldedex.game.GameConfig;
import com.eldedex.game.LoginFlows;
import com.eldedex.game.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.eldedex.game.LoginFlows.text;
import static com.eldedex.game.LoginFlows.toast;
import static com.eldedex.game.LoginFlows.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginFormTest {
    private Activity activity;
    private LoginForm form;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // GameConfig is reached through getInstance, so this context stays in place for later
        // tests as well as this one.
        GameConfig.getInstance().context = activity.getApplicationContext();
        View view = LayoutInflater.from(activity).inflate(R.layout.hw_fragment_register, null);
        activity.setContentView(view);
        form = new LoginForm(activity, view);
        // One test below turns this setting on, so setUp turns it off each time; otherwise later
        // tests would get the fixed code instead of the typed one.
        SessionManager.INSTANCE.getInitData().getProductConfig().setCloseBdMailVerify(false);
    }

    @Test
    public void theRulesOfTheInputs() {
        // Edges are checked on both sides: passwords of 6 and 20 characters pass, 5 and 21 fail,
        // and a space fails. A code must be exactly six digits, and a leading zero is allowed.
        assertTrue(InputValidator.Companion.isValidEmail("a.b@mail.test"));
        assertFalse(InputValidator.Companion.isValidEmail("a.b@mail"));
        assertFalse(InputValidator.Companion.isValidEmail(null));
        assertTrue(InputValidator.Companion.isValidPassword("123456"));
        assertTrue(InputValidator.Companion.isValidPassword("12345678901234567890"));
        assertFalse(InputValidator.Companion.isValidPassword("12345"));
        assertFalse(InputValidator.Companion.isValidPassword("123456789012345678901"));
        assertFalse(InputValidator.Companion.isValidPassword("abc 123"));
        assertTrue(InputValidator.Companion.isValidCode("012345"));
        assertFalse(InputValidator.Companion.isValidCode("12345a"));
        assertFalse(InputValidator.Companion.isValidCode("12345"));
    }

    @Test
    public void eachFieldAnswersEmptyWithItsMessageUntilItIsValid() {
        // The count is kept in an array so the lambda can change it, and it counts only the clicks
        // that reach the listener.
        int[] sent = {0};
        form.setSendCodeListener(v -> sent[0]++);
        type(activity, R.id.et_email, "a@mail");
        // An invalid address gives an empty string and the invalid-email toast rather than the
        // text that was typed.
        assertEquals("", form.getEmail());
        assertEquals(activity.getString(R.string.hw_error_email_invalid), toast());
        // With a bad address the click never reaches the listener, so the count stays at zero
        // until a valid address is typed.
        activity.findViewById(R.id.btn_send_code).performClick();
        assertEquals(0, sent[0]);
        type(activity, R.id.et_email, "a@mail.test");
        assertEquals("a@mail.test", form.getEmail());
        activity.findViewById(R.id.btn_send_code).performClick();
        assertEquals(1, sent[0]);

        // Spaces and other non-ASCII characters are filtered out as they are typed; 20 characters at most.
        type(activity, R.id.et_password, "ab c1");
        assertEquals("", form.getPassword());
        assertEquals(activity.getString(R.string.hw_error_password_invalid), toast());
        // Nine characters are typed and two are dropped on the way in, so the getter sees abc123,
        // which is a valid six-character password.
        type(activity, R.id.et_password, "abc 123密");
        assertEquals("abc123", form.getPassword());
        // Twenty-one characters are cut to the first 20, which is still valid, so the getter
        // returns them rather than an empty string.
        type(activity, R.id.et_password, "123456789012345678901");
        assertEquals("12345678901234567890", form.getPassword());

        // Nothing has been typed into the code field yet, so the empty-code message is shown, not
        // the invalid-code one.
        assertEquals("", form.getCode());
        assertEquals(activity.getString(R.string.hw_error_code_empty), toast());
        type(activity, R.id.et_code, "1234");
        assertEquals("", form.getCode());
        assertEquals(activity.getString(R.string.hw_error_code_invalid), toast());
        // With verification closed, the invalid 1234 still in the field is answered with 000000,
        // but a valid code typed afterwards is returned as it is.
        SessionManager.INSTANCE.getInitData().getProductConfig().setCloseBdMailVerify(true);
        assertEquals("000000", form.getCode());
        type(activity, R.id.et_code, "123456");
        assertEquals("123456", form.getCode());
    }

    @Test
    public void theLoginPanelTellsItsCallerWhetherThePasswordIsLongEnough() {
        // The login layout replaces the register one on the screen, so the ids typed into below
        // belong to the login panel.
        View view = LayoutInflater.from(activity).inflate(R.layout.hw_fragment_email_login, null);
        activity.setContentView(view);
        List<Boolean> told = new ArrayList<>();
        new LoginInputPanel(activity, view).setValidityListener(told::add);
        type(activity, R.id.et_password, "12345");
        type(activity, R.id.et_password, "123456");
        // Five characters report false and six report true, one call for each change, which is the
        // same six-character minimum as isValidPassword.
        assertEquals(List.of(false, true), told);
    }

    @Test
    public void theSendButtonCountsDownAndComesBack() {
        Button send = activity.findViewById(R.id.btn_send_code);
        // After one second of looper time the button is disabled and shows 60 - 1 = 59 seconds
        // left.
        form.startCountdown(60);
        LoginFlows.wait(1000);
        assertFalse(send.isEnabled());
        assertEquals("59s", text(activity, R.id.btn_send_code));
        // Another 60 seconds runs past the end, so the button is enabled again and shows its
        // original label.
        LoginFlows.wait(60_000);
        assertTrue(send.isEnabled());
        assertEquals(activity.getString(R.string.hw_msg_email_code), text(activity, R.id.btn_send_code));

        form.startCountdown(60);
        LoginFlows.wait(5000);
        // Cancelling after 5 seconds enables the button at once, and the 55 seconds still pending
        // must not write a count over the restored label.
        form.cancelCountdown();
        assertTrue(send.isEnabled());
        LoginFlows.wait(60_000);
        assertEquals(activity.getString(R.string.hw_msg_email_code), text(activity, R.id.btn_send_code));
    }
}
