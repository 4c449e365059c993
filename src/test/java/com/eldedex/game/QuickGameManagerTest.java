/*
 * Tests of the game-facing calls of QuickGameManager and SDKInstance against the local account
 * server that support.Servers runs. Each test starts from LoginFlows.init, which gives fresh
 * servers and SDK state. It then makes the calls a game would make and checks both sides: what the
 * server recorded (lastRequest, lastRole, events) and what the game's callbacks in LoginFlows
 * heard. Work that finishes asynchronously is waited for with Servers.idleUntil before any
 * assertion.
 */
package com.eldedex.game;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.eldedex.game.bean.QGRoleInfo;
import com.eldedex.game.http.bean.InitData;
import com.eldedex.game.listener.LoginEventTraceListener.LoginEvent;
import com.eldedex.game.login.HWLoginActivity;
import com.eldedex.game.login2.LastLoginHolder;
import com.eldedex.game.login2.LoginInitializer;
import com.eldedex.game.login2.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ft.game.net.MyCB;
import ft.xwlw.MainActivity;
import ft.xwlw.sdk.SDKInstance;
import ft.xwlw.sdk.Utils;
import standin.AccountServer;
import support.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuickGameManagerTest {

    /**
     * Server switches changed after the first init show up in the init data only after another
     * init.
     */
    @Test
    public void initFetchesTheInitDataOfTheServer() throws Exception {
        LoginFlows game = LoginFlows.init();
        // These switches change only the server's answer, so initAgain must follow before the init
        // data reflects them.
        AccountServer.setLoginTypes("1", "13");
        AccountServer.setGuestShowBind(false);
        AccountServer.setRegInviteOpen(false);
        game.initAgain();
        assertTrue(game.initOk);
        InitData data = SessionManager.INSTANCE.getInitData();
        assertEquals(Arrays.asList("1", "13"), data.getLoginTypes());
        // With login types 1 and 13, the companion flags turn email login on and leave Facebook
        // login off.
        assertTrue(InitData.Companion.getShowEmailLogin() && !InitData.Companion.getShowFBLogin());
        assertFalse(data.getProductConfig().getGuestShowBind());
        // regMailVerify is not switched in this test, so this checks the value the server answers
        // by default.
        assertTrue(data.getProductConfig().getRegMailVerify());
        assertFalse(data.getProductConfig().getRegInvite().isOpen());
        assertTrue(data.getAgreement().getPrivacyUrl().startsWith(AccountServer.BASE_URL));
        // The init request carries the product code passed to init and the ANDROID_ID that
        // LoginFlows.init wrote, "device-1".
        assertEquals("demo", AccountServer.lastRequest("/sdk/init").get("productCode").getAsString());
        assertEquals("device-1", AccountServer.lastRequest("/sdk/init").get("deviceId").getAsString());
    }

    @Test
    public void aFailedInitOffersARetryThatGoesOnOnceTheServerAnswers() throws Exception {
        LoginFlows.init();
        // SDKInstance.Init works from Utils.context, so an activity is put there before the call.
        Utils.context = Robolectric.buildActivity(MainActivity.class).get();
        // A one-element array lets the anonymous callback write the flag from inside the
        // effectively-final capture.
        boolean[] started = {false};
        // With the server down, init fails and shows a retry alert instead of calling success.
        AccountServer.stop();
        try {
            SDKInstance.getInstance().Init(new MyCB.InitSdkCallback() {
                @Override
                public void success() {
                    started[0] = true;
                }

                @Override
                public void failed() {
                }
            });
            Servers.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(retry.isShowing());
            assertFalse(started[0]);
        } finally {
            // The restart sits in finally so a failed assertion does not leave the server stopped
            // for later tests.
            AccountServer.start();
        }
        // The positive button retries the init; now that the server answers, success runs and sets
        // the flag.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Servers.idleUntil(() -> started[0]);
        assertEquals(AccountServer.DEFAULT_LOGIN_TYPES, SessionManager.INSTANCE.getInitData().getLoginTypes());
    }

    /**
     * Role data and a tracked event are posted asynchronously and carry the uid of the session
     * stored from the account data; logout is checked right after the call returns.
     */
    @Test
    public void roleDataAndEventsReachTheServerAndLogoutReachesTheGame() throws Exception {
        LoginFlows game = LoginFlows.init();
        JSONObject data = LoginFlows.account("eve@mail.test", "secret1");
        // Stores the account data as a session with open type "13" without going through the login
        // screen, so the later calls have a uid.
        SessionManager.INSTANCE.parseLoginData(data.toString(), "13");
        String uid = data.getJSONObject("userData").getString("uid");

        QGRoleInfo role = new QGRoleInfo();
        role.setRoleId("r1");
        role.setRoleName("Eve");
        role.setRoleLevel("3");
        role.setServerId("s1");
        role.setServerName("One");
        role.setVipLevel("0");
        QuickGameManager.getInstance().submitRoleInfo(role);
        QuickGameManager.getInstance().trackAdjustEvent("create_role");
        // The role and the event are sent separately, so the wait covers both before either is
        // read.
        Servers.idleUntil(() -> AccountServer.lastRole() != null && !AccountServer.events().isEmpty());
        assertEquals(uid, AccountServer.lastRole().get("uid").getAsString());
        assertEquals("Eve", AccountServer.lastRole().get("roleName").getAsString());
        assertEquals("create_role", AccountServer.events().get(0).get("event").getAsString());
        assertEquals(uid, AccountServer.events().get(0).get("uid").getAsString());

        QuickGameManager.getInstance().logout(game.game);
        // onLogout has already been called once when logout returns, the session is ended, and the
        // saved auth token is emptied to "".
        assertEquals(1, game.logouts);
        assertFalse(SessionManager.INSTANCE.isLoggedIn());
        assertEquals("", LastLoginHolder.INSTANCE.getLastLoginInfo().getLastAuthToken());
    }

    /**
     * Opening the login screen with no saved account reports five trace events in a fixed order,
     * and a back press cancels.
     */
    @Test
    public void theGamesTraceListenerHearsTheLoginAndBackReportsTheCancel() throws Exception {
        LoginFlows game = LoginFlows.init();
        List<LoginEvent> heard = new ArrayList<>();
        LoginInitializer.setListener((event, param) -> heard.add(event));
        HWLoginActivity login = game.openLogin();
        assertEquals(Arrays.asList(LoginEvent.LOGIN_START, LoginEvent.FIRST_LOGIN_START, LoginEvent.AUTO_LOGIN_START,
                LoginEvent.SHOW_LOGIN_VIEW, LoginEvent.FIRST_SHOW_LOGIN_VIEW), heard);

        // Back reports CLICK_VIEW_BACK last, hands the game a holder with state code 2 rather than
        // the 1 of a login, and finishes the activity.
        login.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(LoginEvent.CLICK_VIEW_BACK, heard.get(heard.size() - 1));
        assertEquals(2, game.holder.getStateCode());
        assertTrue(login.isFinishing());
    }
}
