/*
 * Sets the login types in the already-fetched init data and reopens the login screen each time. It
 * checks which views are visible or gone for a few, some, and all types, and which links the
 * agreement line carries.
 */
package com.eldedex.game.login2;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.eldedex.game.LoginFlows;
import com.eldedex.game.R;
import com.eldedex.game.login.HWLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GSLoginFragmentTest {
    private HWLoginActivity login;

    private void open(LoginFlows game, String... loginTypes) {
        // Changes the types without a new init; openLogin then builds the screen from them.
        SessionManager.INSTANCE.getInitData().setLoginTypes(Arrays.asList(loginTypes));
        login = game.openLogin();
    }

    private void assertShown(int visibility, int... ids) {
        for (int id : ids) {
            // The resource entry name is the assertion message, so a failure names the view that
            // is wrong.
            assertEquals(login.getResources().getResourceEntryName(id), visibility, login.findViewById(id).getVisibility());
        }
    }

    @Test
    public void theScreenShowsTheLoginTypesOfTheInitData() throws Exception {
        LoginFlows game = LoginFlows.init();
        // Few types: guest and Facebook share one row, no email form; the last provider used is flagged.
        LastLoginHolder.INSTANCE.saveOpenType("8");
        open(game, "1", "6", "8");
        assertShown(VISIBLE, R.id.ll_guest_and_fb, R.id.ll_guest_login_new, R.id.ll_fb_login_new, R.id.interval_tv,
                R.id.ll_google_login, R.id.flag_last_login_google, R.id.iv_login_logo);
        assertShown(GONE, R.id.bottom_login_guest, R.id.bottom_login_facebook, R.id.email_password_layout, R.id.btn_login,
                R.id.ll_forgot_regist, R.id.bottom_login_x, R.id.bottom_login_vk, R.id.tv_title, R.id.flag_last_login_fb);

        // The agreement line is the resource's text, linking the init data's pages.
        TextView clause = login.findViewById(R.id.tv_clause_content);
        assertEquals(login.getString(R.string.hw_agreement_text), clause.getText().toString());
        // The spans follow the text's order: the user agreement link first, then the privacy link.
        URLSpan[] links = ((Spanned) clause.getText()).getSpans(0, clause.length(), URLSpan.class);
        assertEquals(SessionManager.INSTANCE.getInitData().getAgreement().getUserUrl(), links[0].getURL());
        assertEquals(SessionManager.INSTANCE.getInitData().getAgreement().getPrivacyUrl(), links[1].getURL());

        // Facebook alone takes the full-width bar.
        open(game, "6", "13");
        assertShown(VISIBLE, R.id.ll_fb_login, R.id.email_password_layout, R.id.btn_login);
        assertShown(GONE, R.id.ll_guest_and_fb, R.id.bottom_login_facebook, R.id.ll_google_login, R.id.bottom_login_guest);

        // Every type: small buttons, no shared row.
        open(game, "1", "6", "8", "9", "10", "11", "13", "14", "16", "17", "21", "24", "27", "31", "32", "33");
        assertShown(VISIBLE, R.id.bottom_login_guest, R.id.bottom_login_facebook, R.id.bottom_login_naver, R.id.bottom_login_x,
                R.id.bottom_login_line, R.id.bottom_login_vk, R.id.bottom_login_apple, R.id.bottom_login_playgame,
                R.id.bottom_login_taptap, R.id.bottom_login_qoo, R.id.bottom_login_tiktok, R.id.bottom_login_kakao,
                R.id.bottom_login_telegram, R.id.bottom_login_epic, R.id.email_password_layout);
        assertShown(GONE, R.id.ll_guest_and_fb, R.id.ll_fb_login);
    }
}
