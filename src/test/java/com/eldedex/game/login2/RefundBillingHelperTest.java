/*
 * Tests payment from the game's pay call on SDKInstance, through order creation on AccountServer,
 * to RefundBillingHelper and the BillingClient whose answers StandInStore switches. setUp resets
 * the servers, logs in as a guest through LoginStatsReporter and hands the reply to
 * SessionManager, so pay runs with a session. pay sends a JSON order and waits for the PayListener
 * to append one more line to told, then returns that line. The lines "success", "failed: reason"
 * and "canceled" are what the assertions compare. Two tests drive a helper directly and use a
 * listener that records events.
 */
package com.eldedex.game.login2;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInStore;
import com.eldedex.game.GameConfig;
import com.gamesdk.core.ApiError;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ft.game.net.MyCB;
import ft.xwlw.MainActivity;
import ft.xwlw.sdk.SDKInstance;
import ft.xwlw.sdk.Utils;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import standin.AccountServer;
import support.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Pay from the game's call, through the account server and RefundBillingHelper on the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RefundBillingHelperTest {
    private Context app;
    /**
     * Each PayListener callback appends one line here, and pay finds the new line by its index, so
     * the list is never cleared within a test.
     */
    private final List<String> told = new ArrayList<>();
    private final MyCB.PayListener game = new MyCB.PayListener() {
        @Override
        public void onPaySucceed() {
            told.add("success");
        }

        @Override
        public void onPayFailed(String reason) {
            told.add("failed: " + reason);
        }

        @Override
        public void onPayCanceled() {
            told.add("canceled");
        }
    };

    @Before
    public void setUp() throws Exception {
        // Called first so server state starts over; the tests expect orders().get(0) to be the
        // first order of the current test.
        Servers.fresh();
        app = RuntimeEnvironment.getApplication();
        GameConfig.getInstance().context = app;
        // An activity that is built but not set up; the subscription test passes this same object
        // to connect and launchBilling.
        Utils.context = Robolectric.buildActivity(MainActivity.class).get();
        // A one-element array lets the anonymous callback hand the reply back to the test body.
        JSONObject[] login = new JSONObject[1];
        LoginStatsReporter.INSTANCE.post("/user/guest", new JSONObject().put("deviceId", "pay-device"),
                new RequestCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        login[0] = result;
                    }

                    @Override
                    public void onFailed(ApiError error) {
                        throw new AssertionError(error.getMessage());
                    }
                });
        // The guest request finishes asynchronously, so the test idles until the callback has
        // stored the reply.
        Servers.idleUntil(() -> login[0] != null);
        // The raw reply text goes to parseLoginData with "1" as the open type argument, which
        // makes a session before any pay call.
        SessionManager.INSTANCE.parseLoginData(login[0].toString(), "1");
    }

    private String pay(String productId, String orderId) {
        // This is the index of the answer this call will add, and idling until the list grows past
        // it waits for exactly one callback.
        int before = told.size();
        // The order JSON is built by string concatenation, so productId and orderId must contain
        // no quotes. The price 0.99 is what the server stores as amount.
        SDKInstance.getInstance().pay("{\"productId\":\"" + productId + "\",\"productName\":\"Gems\",\"price\":\"0.99\","
                + "\"orderID\":\"" + orderId + "\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"serverId\":\"s1\","
                + "\"serverName\":\"One\",\"userLevel\":\"5\",\"vipLevel\":\"0\",\"partyName\":\"\"}", game);
        Servers.idleUntil(() -> told.size() > before);
        return told.get(before);
    }

    @Test
    public void unpaidStoreFailsAfterTheOrderReachesTheServer() {
        // Billing answers ERROR when no payment is switched on, but the order already exists on
        // the server. It is unverified, and the game's product, order and role fields are copied
        // into it.
        assertEquals("failed: pay failed: code " + BillingClient.BillingResponseCode.ERROR, pay("gem_60", "cp-1"));
        JsonObject order = AccountServer.orders().get(0);
        assertEquals("gem_60", order.get("goodsId").getAsString());
        assertEquals(0.99, order.get("amount").getAsDouble(), 0);
        assertEquals("cp-1", order.get("cpOrderId").getAsString());
        assertEquals("r1", order.get("roleId").getAsString());
        assertFalse(order.get("verified").getAsBoolean());
    }

    @Test
    public void cancelAndBillingNotReadyAndUnknownProductAreTold() {
        // The cancel applies to the next flow only. The later calls meet the unavailable switch,
        // and an unknown product id is still reported as unknown product rather than as billing
        // not ready.
        StandInStore.setNextFlowCanceledForTests();
        assertEquals("canceled", pay("gem_60", "cp-1"));
        StandInStore.setUnavailableForTests(true);
        assertEquals("failed: billing client not ready: billing is unavailable on this device", pay("gem_60", "cp-2"));
        assertEquals("failed: unknown product", pay("gem_999", "cp-3"));
    }

    @Test
    public void paidOneTimeProductIsVerifiedAndConsumed() {
        // In paid mode the server marks the order verified and stores a purchase token that begins
        // with purchase-gem_60-.
        StandInStore.setPaidForTests(true);
        assertEquals("success", pay("gem_60", "cp-1"));
        JsonObject order = AccountServer.orders().get(0);
        assertTrue(order.get("verified").getAsBoolean());
        assertTrue(order.get("purchaseToken").getAsString().startsWith("purchase-gem_60-"));
        // Consumed, so it can be bought again (an owned one would answer ITEM_ALREADY_OWNED).
        assertEquals("success", pay("gem_60", "cp-2"));
    }

    @Test
    public void paidSubscriptionIsAcknowledgedNotConsumed() {
        StandInStore.setPaidForTests(true);
        Activity activity = Utils.context;
        // The calls are nested to keep their order: querySku starts only after connect succeeds,
        // and launchBilling starts only inside the query callback.
        RefundBillingHelper helper = new RefundBillingHelper();
        List<String> events = new ArrayList<>();
        Purchase[] bought = new Purchase[1];
        RefundBillingHelper.PurchaseListener listener = listener(events, bought);
        helper.connect(activity, new RefundBillingHelper.ConnectListener() {
            @Override
            public void onConnectSuccess() {
                // The query's ok flag is not checked; the launch goes ahead whatever the query
                // reports.
                helper.querySku("vip_sub", false, (ok, details, msg) -> {
                    helper.launchBilling(activity, "vip_sub", "100001", "SO1", listener);
                    // Kotlin function types expect a Unit result, so each lambda returns
                    // Unit.INSTANCE.
                    return Unit.INSTANCE;
                });
            }

            @Override
            public void onConnectFailed(String msg) {
                events.add("connect failed " + msg);
            }
        });
        // This waits for the first event, from either the purchase listener or a connect failure,
        // and that event must be success.
        Servers.idleUntil(() -> !events.isEmpty());
        assertEquals("success", events.get(0));
        // bought[0] was filled by onSuccess, and handling it must report true before the owned
        // purchases are queried.
        helper.handlePurchase(activity, bought[0], (ok, msg) -> {
            events.add("handled " + ok);
            return Unit.INSTANCE;
        });
        Servers.idleUntil(() -> events.size() > 1);
        assertEquals("handled true", events.get(1));
        List<Purchase> owned = new ArrayList<>();
        Function3<Boolean, List<? extends Purchase>, String, Unit> query = (ok, list, msg) -> {
            owned.addAll(list);
            events.add("queried");
            return Unit.INSTANCE;
        };
        // The helper gets only a WeakReference, so the local variable query is what keeps the
        // callback reachable until the result arrives.
        helper.queryPendingPurchases(activity, false, new WeakReference<>(query));
        Servers.idleUntil(() -> events.size() > 2);
        // Exactly one owned purchase comes back and it is acknowledged, which shows it was kept
        // rather than consumed.
        assertEquals(1, owned.size());
        assertTrue(owned.get(0).isAcknowledged());
    }

    @Test
    public void pendingPurchaseAndNullListAreFailures() {
        StandInStore.setPaidForTests(true);
        // The next purchase comes back pending; pay reports this as a failure and leaves the
        // server order unverified.
        StandInStore.setNextPurchasePendingForTests();
        assertEquals("failed: purchase is pending", pay("gem_60", "cp-1"));
        assertFalse(AccountServer.orders().get(0).get("verified").getAsBoolean());

        RefundBillingHelper helper = new RefundBillingHelper();
        List<String> events = new ArrayList<>();
        // Not connected, so the launch fails; the listener stays set for later results.
        helper.launchBilling(Utils.context, "gem_60", "100001", "SO1", listener(events, new Purchase[1]));
        // onPurchasesUpdated is called directly with OK and a null list to reach the listener left
        // from the failed launch, and the null list is reported with code 0.
        helper.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), null);
        // The last event is read because the failed launch may already have added its own failure
        // message.
        assertEquals("pay failed: code 0", events.get(events.size() - 1));
    }

    /**
     * Used by two tests: onSuccess keeps the purchase in bought[0] for later handling, and every
     * callback records one line in events.
     */
    private static RefundBillingHelper.PurchaseListener listener(List<String> events, Purchase[] bought) {
        return new RefundBillingHelper.PurchaseListener() {
            @Override
            public void onSuccess(Purchase purchase) {
                bought[0] = purchase;
                events.add("success");
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }

            @Override
            public void onFailure(String msg) {
                events.add(msg);
            }
        };
    }
}
