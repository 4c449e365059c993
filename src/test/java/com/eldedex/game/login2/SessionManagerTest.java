/*
 * Tests how SessionManager parses login and bind replies and the objects it builds for the game.
 * setUp clears the shared instance so each test starts logged out. login wraps a userData JSON in
 * a reply with a fixed authToken and tips. The tests check that a failed parse keeps the earlier
 * session, that buildQGUserData falls back to the open type passed in, and that bind info reaches
 * QGUserBindInfo.
 */
package com.eldedex.game.login2;

import com.eldedex.game.GameConfig;
import com.eldedex.game.bean.QGUserBindInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
    private final SessionManager session = SessionManager.INSTANCE;

    @Before
    public void setUp() {
        GameConfig.getInstance().context = RuntimeEnvironment.getApplication();
        session.clear();
    }

    /**
     * userData is inserted as raw JSON text, so callers can pass either an object literal or a
     * deliberately malformed value.
     */
    private static String login(String userData) {
        return "{\"authToken\":\"tok\",\"userData\":" + userData + ",\"tips\":\"hi\"}";
    }

    @Test
    public void badLoginDataLeavesTheSessionAsItWas() {
        assertTrue(session.parseLoginData(login("{\"uid\":\"7\",\"username\":\"a@b.c\",\"openType\":\"13\"}"), "13"));
        assertTrue(session.isLoggedIn());
        // Unparsable text and a uid given as an array both return false. Neither overwrites the
        // uid, the tips or the last login info kept from the good parse.
        assertFalse(session.parseLoginData("{not json", "8"));
        assertFalse(session.parseLoginData(login("{\"uid\":[1]}"), "8"));
        assertEquals("7", session.getUserData().getUid());
        assertEquals("hi", session.getTips());
        assertEquals("13", LastLoginHolder.INSTANCE.getLastLoginInfo().getLastOpenType());
        assertEquals("tok", LastLoginHolder.INSTANCE.getLastLoginInfo().getLastAuthToken());
    }

    @Test
    public void theGameGetsAnOpenTypeEvenWhenTheServerSentNone() {
        // There is no user data before any login, so nothing is built.
        assertNull(session.buildQGUserData());
        // When the server sends "0" or no openType at all, the game gets the open type passed to
        // parseLoginData.
        session.parseLoginData(login("{\"uid\":\"7\",\"isGuest\":true,\"openType\":\"0\"}"), "1");
        assertEquals("1", session.buildQGUserData().getOpenType());
        session.parseLoginData(login("{\"uid\":\"7\",\"isGuest\":false}"), "13");
        assertEquals("13", session.buildQGUserData().getOpenType());
        session.parseLoginData(login("{\"uid\":\"7\",\"displayUid\":\"D7\",\"token\":\"tok\",\"openType\":\"8\"}"), "8");
        assertEquals("8", session.buildQGUserData().getOpenType());
        assertEquals("D7", session.buildQGUserData().getDisplayUid());
        assertEquals("tok", session.buildQGUserData().getToken());
    }

    @Test
    public void bindInfoReachesTheGamesFields() {
        // Bind data parsed before any login does not create user data.
        session.parseBindData("{\"bindFB\":{\"isBind\":true}}");
        assertNull(session.getUserData());
        // A non-empty mobile counts as a bound phone, and the absent bindGoogle reads false.
        session.parseLoginData(login("{\"uid\":\"7\",\"mobile\":\"555\",\"bindInfo\":{"
                + "\"bindFB\":{\"isBind\":true,\"otherAccountName\":\"fb-name\"},\"bd94hi\":{\"isBind\":true},"
                + "\"bindEmail\":{\"isBind\":false,\"otherAccountName\":\"\"}}}"), "6");
        QGUserBindInfo info = session.buildQGUserBindInfo();
        assertTrue(info.getBindFacebook());
        assertEquals("fb-name", info.getFbAccountName());
        assertTrue(info.getBind94Hi());
        assertFalse(info.getBindEmail());
        assertFalse(info.getBindGoogle());
        assertTrue(info.getBindPhone());
        assertEquals("555", info.getPhoneNum());

        // A later bind reply replaces the whole bind info, so the earlier Facebook binding reads
        // false because this reply leaves it out.
        session.parseBindData("{\"bindEmail\":{\"isBind\":true,\"otherAccountName\":\"a@b.c\"}}");
        info = session.buildQGUserBindInfo();
        assertTrue(info.getBindEmail());
        assertEquals("a@b.c", info.getEmailAccountName());
        assertFalse(info.getBindFacebook());
    }
}
