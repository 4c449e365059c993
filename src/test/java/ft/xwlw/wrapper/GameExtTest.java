/*
 * Robolectric tests of the calls the game makes through engine.callFromGame and of the answers
 * returned to it, which Shell.received reads back from the engine's received calls under names
 * like "sendToJS_login". Most tests launch the app to its game view with Shell.start, and the
 * order and role tests first open a guest session with guestSession. The effects are checked on
 * AccountServer's recorded orders, events and roles, on the activities the app starts, on
 * SDKInstance log lines, and on engine replacement after restart or a new version. EntryServer is
 * switched to a new version or stopped to test update handling, and is restarted in finally
 * blocks.
 */
package ft.xwlw.wrapper;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.eldedex.game.login.HWLoginActivity;
import com.eldedex.game.login2.SessionManager;
import com.google.gson.JsonObject;
import com.theageofmagic.enand.R;

import ft.game.net.HttpClient;
import ft.xwlw.MainActivity;
import ft.xwlw.Shell;
import ft.xwlw.sdk.Utils;
import ft.xwlw.wrapper.view.WebPage;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import standin.AccountServer;
import standin.EntryServer;
import support.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's calls through the engine stand-in, and what comes back to the game. */
@RunWith(RobolectricTestRunner.class)
public class GameExtTest {
    /**
     * A complete pay argument with productId gem_60 and orderID cp-1; argumentErrorsReachNothing
     * renames its partyName key to make a malformed copy.
     */
    private static final String PAY = "{\"productId\":\"gem_60\",\"productName\":\"60 Gems\",\"price\":\"0.99\",\"orderID\":\"cp-1\","
            + "\"roleId\":\"r1\",\"roleName\":\"Ann\",\"serverId\":\"s1\",\"serverName\":\"One\",\"userLevel\":\"3\",\"vipLevel\":\"0\",\"partyName\":\"\"}";

    @Test
    public void loginOpensTheLoginScreenAndSendsUidAndToken_thenLogout() throws Exception {
        Servers.fresh();
        AccountServer.setGuestShowBind(false);
        MainActivity activity = Shell.launch();
        EgretNativeAndroid engine = activity.nativeAndroid;
        engine.callFromGame("login", "");
        // Robolectric only records the started intent, so the test builds HWLoginActivity itself
        // from that intent to complete the login.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HWLoginActivity.class.getName(), intent.getComponent().getClassName());
        HWLoginActivity login = Robolectric.buildActivity(HWLoginActivity.class, intent).setup().visible().get();
        assertNotNull(login.getSupportFragmentManager().findFragmentById(com.eldedex.game.R.id.qg_main_content));

        login.onGuestLogin();
        Servers.idleUntil(() -> Shell.received(activity, "sendToJS_login") != null);
        JSONObject result = new JSONObject(Shell.received(activity, "sendToJS_login"));
        // Code 1 marks a successful login, and the returned uid belongs to a guest account on
        // AccountServer.
        assertEquals(1, result.getInt("code"));
        assertTrue(AccountServer.accountByUid(result.getString("uid")).get("isGuest").getAsBoolean());
        // the token is the session the server gave this uid
        JSONObject session = HttpClient.post(AccountServer.BASE_URL + "/user/token",
                new JSONObject().put("authToken", result.getString("token")).toString());
        // Posting the returned token to /user/token resolves to the same uid, so the game received
        // that uid's real session token.
        assertEquals(result.getString("uid"), session.getJSONObject("data").getJSONObject("userData").getString("uid"));

        engine.callFromGame("logout", "");
        Servers.idleUntil(() -> Shell.received(activity, "sendToJS_logout") != null);
        // Logout answers the game and also clears the app-wide SessionManager session.
        assertFalse(SessionManager.INSTANCE.isLoggedIn());
    }

    @Test
    public void payOrdersAndTellsTheGameOfTheUnpaidPurchase() throws Exception {
        MainActivity activity = Shell.start();
        guestSession();
        activity.nativeAndroid.callFromGame("pay", PAY);
        Servers.idleUntil(() -> Shell.received(activity, "sendToJS_pay") != null);
        // Code 3 is the game's answer for an order created but not paid, while the order itself
        // still reached AccountServer.
        assertEquals(3, new JSONObject(Shell.received(activity, "sendToJS_pay")).getInt("code"));
        // The first recorded order maps productId to goodsId and the game's orderID to cpOrderId.
        JsonObject order = AccountServer.orders().get(0);
        assertEquals("gem_60", order.get("goodsId").getAsString());
        assertEquals("cp-1", order.get("cpOrderId").getAsString());
    }

    @Test
    public void argumentErrorsReachNothing() throws Exception {
        MainActivity activity = Shell.start();
        guestSession();
        EgretNativeAndroid engine = activity.nativeAndroid;
        // These are all malformed: a pay missing partyName, text that is not JSON, role data with
        // only roleId, and a vipLevel without jsonContent (compare the accepted call further on).
        // None may create an order, submit a role, answer the game or write a log line.
        engine.callFromGame("pay", PAY.replace("\"partyName\":\"\"", "\"party\":\"\""));
        engine.callFromGame("pay", "not json");
        engine.callFromGame("submitRoleData", "{\"roleId\":\"r1\"}");
        engine.callFromGame("vipLevel", "{\"vipLevel\":\"7\"}");
        engine.callFromGame("level", "not json");
        // Nothing is awaited because no answer is expected; one idle runs anything those calls
        // posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AccountServer.lastRequest("/order/create"));
        assertNull(AccountServer.lastRequest("/role/submit"));
        assertNull(Shell.received(activity, "sendToJS_pay"));
        assertTrue(ShadowLog.getLogsForTag("SDKInstance").stream().noneMatch(l -> l.msg.startsWith("vipLevel:") || l.msg.startsWith("level:")));
    }

    @Test
    public void roleDataTracksCreateAndLevelUp_vipLevelAndLevelAreRead() throws Exception {
        MainActivity activity = Shell.start();
        guestSession();
        EgretNativeAndroid engine = activity.nativeAndroid;
        // The replace of "\"1\"" changes only userLevel, since vipLevel is "0", so the second call
        // is a roleUp to level 2 and must be recorded as level_up with roleLevel "2".
        String role = "{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"userLevel\":\"1\",\"serverId\":\"s1\",\"serverName\":\"One\",\"vipLevel\":\"0\",\"dataType\":\"createRole\"}";
        engine.callFromGame("submitRoleData", role);
        // Each submit is awaited by counting events, so the second check cannot see the first
        // call's event.
        Servers.idleUntil(() -> AccountServer.events().size() == 1);
        assertEquals("create_role", AccountServer.events().get(0).get("event").getAsString());
        engine.callFromGame("submitRoleData", role.replace("\"1\"", "\"2\"").replace("createRole", "roleUp"));
        Servers.idleUntil(() -> AccountServer.events().size() == 2);
        assertEquals("level_up", AccountServer.events().get(1).get("event").getAsString());
        JsonObject last = AccountServer.lastRole();
        assertEquals("r1", last.get("roleId").getAsString());
        assertEquals("2", last.get("roleLevel").getAsString());

        // With jsonContent present, the values are logged under tag SDKInstance as "vipLevel:5"
        // and "level:30"; no looper idle is needed before checking.
        engine.callFromGame("vipLevel", "{\"vipLevel\":\"5\",\"jsonContent\":\"{}\"}");
        engine.callFromGame("level", "{\"level\":\"30\",\"jsonContent\":\"{}\"}");
        assertTrue(ShadowLog.getLogsForTag("SDKInstance").stream().anyMatch(l -> l.msg.equals("vipLevel:5")));
        assertTrue(ShadowLog.getLogsForTag("SDKInstance").stream().anyMatch(l -> l.msg.equals("level:30")));
    }

    @Test
    public void updateCheckSameVersionNewVersionAndBadAnswer() throws Exception {
        MainActivity activity = Shell.start();
        EgretNativeAndroid engine = activity.nativeAndroid;
        engine.callFromGame("checkUpdate", "");
        Servers.idleUntil(() -> Shell.received(activity, "sendToJS_versionResult") != null);
        // When the server reports the current version, the game receives an empty versionResult.
        assertEquals("", Shell.received(activity, "sendToJS_versionResult"));

        // Version 1.0.1 with main_101.js makes checkUpdate download that file and replace the
        // engine, and the old engine ends in the "exited" state.
        EntryServer.setVersion(1, 0, 1, "main_101.js");
        engine.callFromGame("checkUpdate", "");
        Servers.idleUntil(() -> activity.nativeAndroid != engine && Shell.gameShown(activity));
        assertEquals("exited", engine.getState());
        assertTrue(activity.getMainFile(), activity.getMainFile().endsWith("/main_101.js"));
        // The downloaded main file must match the MD5 that EntryServer gives for its main file.
        assertEquals(EntryServer.mainMd5(), Utils.GetFileMD5(activity.getMainFile()));

        // With EntryServer down the update check gets no answer and shows the "checkUpdate message
        // is empty" dialog; finally restarts the server for later tests.
        EntryServer.stop();
        try {
            activity.nativeAndroid.callFromGame("checkUpdate", "");
            Servers.idleUntil(() -> Shell.dialog().contains("checkUpdate message is empty"));
        } finally {
            EntryServer.start();
        }
    }

    @Test
    public void integrityChecksPassIntactFilesAndRestartOnTamperedOnes() throws Exception {
        MainActivity activity = Shell.start();
        EgretNativeAndroid engine = activity.nativeAndroid;
        engine.callFromGame("checkMainFile", "");
        engine.callFromGame("checkCodeStart", "");
        // Passing checks give no signal, so the looper is pumped for a fixed 1.5 seconds to let
        // any error dialog appear before asserting there is none.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("", Shell.dialog());

        // the code check (<main>_ver) on a tampered main file: error 10004, restart, the bundle again
        Files.write(new File(activity.getMainFile()).toPath(), "x".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        engine.callFromGame("checkCodeStart", "");
        Servers.idleUntil(() -> Shell.dialog().contains("error 10004"));
        Shell.confirm();
        Servers.idleUntil(() -> activity.nativeAndroid != engine && Shell.gameShown(activity));
        assertEquals(EntryServer.mainMd5(), Utils.GetFileMD5(activity.getMainFile()));

        // the main file's checksum line on a tampered game file: error 10002, restart
        EgretNativeAndroid second = activity.nativeAndroid;
        // Tampering js/game.js under the second engine's preloadPath trips the main file's
        // checksum line with error 10002 instead.
        Files.write(new File(second.config.preloadPath, "js/game.js").toPath(), "x".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        second.callFromGame("checkMainFile", "");
        Servers.idleUntil(() -> Shell.dialog().contains("error 10002"));
        Shell.confirm();
        Servers.idleUntil(() -> activity.nativeAndroid != second && Shell.gameShown(activity));
        assertEquals("exited", second.getState());
    }

    @Test
    public void openUrlOpenBrowserDeviceInfoHideSplash() throws Exception {
        MainActivity activity = Shell.start();
        EgretNativeAndroid engine = activity.nativeAndroid;
        String url = EntryServer.BASE_URL + "/bbs";
        engine.callFromGame("openUrl", url);
        // openUrl opens the URL inside the app in a WebPage activity whose WebView is the first
        // child of the content view.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPage.class.getName(), page.getComponent().getClassName());
        WebPage web = Robolectric.buildActivity(WebPage.class, page).setup().get();
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());

        // openBrowser instead wraps an ACTION_VIEW intent for the URL in a chooser.
        engine.callFromGame("openBrowser", url);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view2 = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view2.getAction());
        assertEquals(url, view2.getDataString());

        engine.callFromGame("getDeviceId", "");
        engine.callFromGame("getModel", "");
        engine.callFromGame("getIdfa", "");
        // These answers arrive without idling: the device id is the ANDROID_ID set by
        // Shell.device, the model is Build.MODEL, and the IDFA is empty.
        assertEquals(Shell.DEVICE_ID, Shell.received(activity, "sendToJS_getDeviceId"));
        assertEquals(Build.MODEL, Shell.received(activity, "sendToJS_getModel"));
        assertEquals("", Shell.received(activity, "sendToJS_getIdfa"));

        assertNotNull(activity.findViewById(R.id.gmTv));
        // hideSplash removes the gmTv splash view once the main looper runs, while the game view
        // stays shown.
        engine.callFromGame("hideSplash", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.gmTv));
        assertTrue(Shell.gameShown(activity));

        // after hideSplash, restart and a new version bring the game back under the splash again
        engine.callFromGame("restart", "");
        // The engine is recreated and the splash view gmTv is present again.
        Servers.idleUntil(() -> activity.nativeAndroid != engine && Shell.gameShown(activity));
        assertNotNull(activity.findViewById(R.id.gmTv));
        EgretNativeAndroid restarted = activity.nativeAndroid;
        restarted.callFromGame("hideSplash", "");
        shadowOf(Looper.getMainLooper()).idle();
        // A second version, 1.0.3, again replaces the engine and brings back the splash after
        // hideSplash had removed it.
        EntryServer.setVersion(1, 0, 3, "main_103.js");
        restarted.callFromGame("checkUpdate", "");
        Servers.idleUntil(() -> activity.nativeAndroid != restarted && Shell.gameShown(activity));
        assertTrue(activity.getMainFile(), activity.getMainFile().endsWith("/main_103.js"));
        assertNotNull(activity.findViewById(R.id.gmTv));
    }

    @Test
    public void exitGameEndsTheProcess() throws Exception {
        Servers.fresh();
        // "game" makes the child JVM call exitGame from the game side, which must end the process
        // with status 0.
        Shell.assertExitEndsProcess("game");
    }

    /** A guest session as a login leaves it (the order and role calls need its token). */
    private static void guestSession() throws Exception {
        // Logs in as a guest directly with the test device id and loads that answer's data into
        // SessionManager, which must accept it.
        JSONObject answer = HttpClient.post(AccountServer.BASE_URL + "/user/guest", new JSONObject().put("deviceId", Shell.DEVICE_ID).toString());
        assertTrue(SessionManager.INSTANCE.parseLoginData(answer.getJSONObject("data").toString(), "1"));
    }
}
