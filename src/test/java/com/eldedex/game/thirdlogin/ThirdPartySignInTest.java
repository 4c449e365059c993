/*
 * Drives each third-party sign-in button, on the login screen and on the LoginFragment chooser,
 * through SignInActivity to AccountServer's thirdLogin call and the game's onLoginFinished. setUp
 * resets the servers, enables a list of login types and initialises QuickGameManager with a
 * callback that records each login as stateCode and openType. It then idles until init succeeds
 * and clears the session. signIn clicks a button and, if that started an activity for a result,
 * runs SignInActivity and hands the result back. SignIn.outcomeForTests forces a cancel or a
 * failure and is reset after each test.
 */
package com.eldedex.game.thirdlogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.eldedex.game.QuickGameManager;
import com.eldedex.game.R;
import com.eldedex.game.bean.QGUserData;
import com.eldedex.game.login.HWLoginActivity;
import com.eldedex.game.login2.AgreementPrefs;
import com.eldedex.game.login2.LoginFragment;
import com.eldedex.game.login2.SessionManager;
import com.eldedex.game.model.QGUserHolder;
import com.gamesdk.login.UserNoticeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import signin.SignIn;
import signin.SignInActivity;
import standin.AccountServer;
import support.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Third-party sign-in from the login screens through the sign-in stand-in to the account server and the game. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartySignInTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> gameTold = new ArrayList<>();
    /**
     * This is set from the init callback, and setUp idles until it turns true.
     */
    private boolean initDone;

    @Before
    public void setUp() throws Exception {
        Servers.fresh();
        // Every open type that the tests below expect the server to receive appears in this list.
        AccountServer.setLoginTypes("1", "6", "8", "9", "10", "11", "13", "14", "16", "17", "21", "24", "27", "31", "32", "33");
        QuickGameManager.getInstance().init(context, "demo", new QuickGameManager.SDKCallback() {
            public void onInitFinished(boolean success, String productId) {
                initDone = success;
            }

            public void onLoginFinished(QGUserData data, QGUserHolder holder) {
                gameTold.add(holder.getStateCode() + " " + data.getOpenType());
            }

            public void onLogout() {
            }

            public void onGooglePlaySub(String appsku, String ggsku, boolean paySuccess, boolean isExternal) {
            }
        });
        Servers.idleUntil(() -> initDone);
        // The session is cleared after init, so the null checks on getUserData only see what the
        // current test did.
        SessionManager.INSTANCE.clear();
    }

    @After
    public void tearDown() {
        // outcomeForTests is static, so without this reset a forced outcome would carry into the
        // next test.
        SignIn.outcomeForTests = null;
    }

    private HWLoginActivity loginScreen() {
        Intent intent = new Intent(context, HWLoginActivity.class).putExtra("autologin", false);
        HWLoginActivity activity = Robolectric.buildActivity(HWLoginActivity.class, intent).setup().get();
        // The agreement box exists once the login layout is in place, so its presence marks a
        // ready screen.
        Servers.idleUntil(() -> activity.findViewById(R.id.cb_agree) != null);
        return activity;
    }

    private HWLoginActivity chooser() {
        HWLoginActivity activity = loginScreen();
        LoginFragment chooser = new LoginFragment();
        // The chooser is attached by hand with setHost and replaceFragment, and the test then
        // idles until its provider rows exist.
        chooser.setHost(activity);
        activity.replaceFragment(chooser, "TAG_Login");
        Servers.idleUntil(() -> activity.findViewById(R.id.ll_facebook) != null);
        return activity;
    }

    /** Clicks a provider; a sign-in screen it started for a result is run and its answer handed back. */
    private static void signIn(Activity activity, int button) {
        View view = activity.findViewById(button);
        // isShown also checks every parent, so a button inside a hidden row fails here.
        assertTrue(view.isShown());
        view.performClick();
        // Idling the main looper runs the work the click posted, including any
        // startActivityForResult.
        shadowOf(activity.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Providers that answer through a callback start no activity, so only the others need this
        // round trip.
        if (request != null) {
            Activity screen = Robolectric.buildActivity(SignInActivity.class, request.intent).setup().get();
            // The sign-in activity finishes itself after setting its result; once it has, its code
            // and intent are delivered to the login screen.
            Servers.idleUntil(screen::isFinishing);
            shadowOf(activity).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
    }

    private static UserNoticeDialog notice(HWLoginActivity activity) {
        // UserNoticeDialog is a fragment, so it is looked for among the activity's fragments; the
        // result stays null until it has been added.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UserNoticeDialog) {
                return (UserNoticeDialog) fragment;
            }
        }
        return null;
    }

    /** The account server verified the provider's sign-in; the notice's dismissal told the game. */
    private void assertGameToldOfLogin(HWLoginActivity activity, String openType) {
        Servers.idleUntil(() -> notice(activity) != null);
        // The server's last thirdLogin request must carry the expected open type, and this is
        // checked before the notice is dismissed.
        assertEquals(openType, AccountServer.lastRequest("/user/thirdLogin").get("openType").getAsString());
        notice(activity).requireView().findViewById(R.id.btn_notice_enter).performClick();
        Servers.idleUntil(() -> !gameTold.isEmpty());
        // remove(0) takes the entry out, so the next loop pass waits for a new report instead of
        // reading this one.
        assertEquals("1 " + openType, gameTold.remove(0));
        assertTrue(activity.isFinishing());
    }

    private static String lastToast() {
        // This reads the message TextView inside the latest toast's view, so a toast must have
        // been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** Every provider button of both login screens signs in (through a callback or an activity result) and logs in. */
    @Test
    public void everyProviderButtonLogsInAndTellsTheGame() {
        // The agreement is recorded beforehand, so no provider is blocked.
        AgreementPrefs.INSTANCE.setAgreed(context, true);
        int[] buttons = {R.id.bottom_login_playgame, R.id.bottom_login_naver, R.id.bottom_login_apple,
                R.id.bottom_login_taptap, R.id.bottom_login_qoo, R.id.bottom_login_kakao, R.id.bottom_login_epic,
                R.id.ll_google_login, R.id.bottom_login_facebook, R.id.bottom_login_x, R.id.bottom_login_line,
                R.id.bottom_login_vk, R.id.bottom_login_tiktok, R.id.bottom_login_telegram};
        // These are paired by index with buttons, so both arrays must keep the same length and
        // order.
        String[] openTypes = {"17", "9", "16", "21", "24", "31", "33", "8", "6", "10", "11", "14", "27", "32"};
        for (int i = 0; i < buttons.length; i++) {
            // A fresh login screen is opened for each button, because each successful login
            // finishes the activity.
            HWLoginActivity activity = loginScreen();
            signIn(activity, buttons[i]);
            assertGameToldOfLogin(activity, openTypes[i]);
        }
        // The screen flags the provider used last (ShowLastLogin).
        assertEquals(View.VISIBLE, loginScreen().findViewById(R.id.flag_last_login_telegram).getVisibility());

        int[] chooserButtons = {R.id.ll_apple, R.id.ll_facebook, R.id.ll_google, R.id.ll_line, R.id.ll_twitter};
        String[] chooserTypes = {"16", "6", "8", "11", "10"};
        for (int i = 0; i < chooserButtons.length; i++) {
            HWLoginActivity activity = chooser();
            signIn(activity, chooserButtons[i]);
            assertGameToldOfLogin(activity, chooserTypes[i]);
        }
    }

    /** A cancelled or failed sign-in ends the loading view and logs nobody in; a failure's message is shown. */
    @Test
    public void cancelledOrFailedSignInDismissesTheLoadingViewAndShowsTheMessage() {
        AgreementPrefs.INSTANCE.setAgreed(context, true);
        HWLoginActivity activity = loginScreen();
        // CANCEL stays in force until the next assignment.
        SignIn.outcomeForTests = SignIn.CANCEL;
        signIn(activity, R.id.ll_google_login);
        // The latest dialog is the loading view shown by the click, and after a cancel it is no
        // longer showing.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertFalse(loading.isShowing());

        SignIn.outcomeForTests = SignIn.FAIL;
        // This is clicked directly rather than through signIn: the loading view shows at once and
        // hides only after the failure arrives.
        activity.findViewById(R.id.bottom_login_qoo).performClick();
        assertTrue(loading.isShowing());
        Servers.idleUntil(() -> !loading.isShowing());
        assertEquals(SignIn.FAILED_MESSAGE, lastToast());

        activity = chooser();
        signIn(activity, R.id.ll_line);
        // On the chooser a failure also toasts FAILED_MESSAGE, while a cancel toasts the word
        // cancel.
        assertEquals(SignIn.FAILED_MESSAGE, lastToast());
        SignIn.outcomeForTests = SignIn.CANCEL;
        signIn(activity, R.id.ll_facebook);
        assertEquals("cancel", lastToast());
        // After all four unsuccessful attempts, no thirdLogin request has reached the server and
        // no session exists.
        assertNull(AccountServer.lastRequest("/user/thirdLogin"));
        assertNull(SessionManager.INSTANCE.getUserData());
    }

    /** With the agreement box unchecked, no provider starts a sign-in; each says why. */
    @Test
    public void uncheckedAgreementBlocksEveryProvider() {
        HWLoginActivity activity = loginScreen();
        // No agreement is recorded in this test, so the box starts unchecked.
        assertFalse(((CheckBox) activity.findViewById(R.id.cb_agree)).isChecked());
        int[] buttons = {R.id.bottom_login_playgame, R.id.bottom_login_naver, R.id.bottom_login_x, R.id.bottom_login_line,
                R.id.bottom_login_vk, R.id.bottom_login_apple, R.id.ll_google_login, R.id.bottom_login_facebook,
                R.id.bottom_login_taptap, R.id.bottom_login_qoo, R.id.bottom_login_tiktok, R.id.bottom_login_kakao,
                R.id.bottom_login_telegram, R.id.bottom_login_epic};
        for (int button : buttons) {
            // The toasts are reset before each click, so lastToast reads this button's message and
            // not the one before it.
            ShadowToast.reset();
            signIn(activity, button);
            assertEquals(activity.getString(R.string.sdk_agreement_content3), lastToast());
        }
        // An unblocked provider would have come back to the host, whose login shows the loading view.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertNull(AccountServer.lastRequest("/user/thirdLogin"));
    }
}
