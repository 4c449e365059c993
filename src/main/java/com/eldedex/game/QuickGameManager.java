/*
 * Gives the game a single object through which it drives the account SDK. init stores the game's
 * callback in GameConfig, then posts the product code and device id to the account server. login
 * opens the login activity, and logout clears SessionManager and the kept login token before
 * calling onLogout. Role data, tracked events and orders each post JSON through LoginStatsReporter
 * with whatever auth token SessionManager holds at call time. pay chains four asynchronous steps:
 * a server order, a billing connection with a product query, the Google Play purchase, and server
 * verification before the purchase is settled. The lifecycle hooks only log.
 */
package com.eldedex.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.eldedex.game.bean.QGOrderInfo;
import com.eldedex.game.bean.QGRoleInfo;
import com.eldedex.game.bean.QGUserData;
import com.eldedex.game.http.bean.InitData;
import com.eldedex.game.http.bean.UserData;
import com.eldedex.game.login.HWLoginActivity;
import com.eldedex.game.login2.LastLoginHolder;
import com.eldedex.game.login2.LoginStatsReporter;
import com.eldedex.game.login2.RefundBillingHelper;
import com.eldedex.game.login2.RequestCallback;
import com.eldedex.game.login2.SessionManager;
import com.eldedex.game.model.QGUserHolder;
import com.gamesdk.core.ApiError;
import com.google.gson.Gson;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account SDK's entry point for the game: init, login, logout, role data, tracking, pay and the
 * user center.
 */
public class QuickGameManager {
    private static final String TAG = "QuickGameManager";
    /**
     * Created eagerly with the class, so getInstance never returns null and every caller shares
     * the same manager.
     */
    private static final QuickGameManager instance = new QuickGameManager();

    /**
     * Set through init and kept in GameConfig; logout and GameConfig.loginFinishNotifyGame reach
     * the game through it.
     */
    public interface SDKCallback {
        void onInitFinished(boolean success, String productCode);

        void onLoginFinished(QGUserData data, QGUserHolder holder);

        void onLogout();

        void onGooglePlaySub(String appsku, String ggsku, boolean paySuccess, boolean isExternal);
    }

    /**
     * Passed per call to pay. Each message carries the order subject and goods id of that order,
     * and onPaySuccess adds the price text and the server order id.
     */
    public interface QGPaymentCallback {
        void onPaySuccess(String proName, String productId, String price, String orderId);

        void onPayFailed(String proName, String productId, String msg);

        void onPayCancel(String proName, String productId, String msg);
    }

    public static QuickGameManager getInstance() {
        return instance;
    }

    /** Loads the SDK settings, then the init data from the account server. */
    public void init(Context context, String productCode, SDKCallback callback) {
        // Runs before the request, so GameConfig's context and callback are set even if the server
        // call fails; AppConfig reads GameConfig.context and depends on this order.
        GameConfig.getInstance().init(context, callback);
        JSONObject params = new JSONObject();
        // A put failure is only logged: the request still goes out with whichever fields were
        // added before it.
        try {
            params.put("productCode", productCode);
            params.put("deviceId", getDeviceId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoginStatsReporter.INSTANCE.post("/sdk/init", params, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // The answer body is mapped onto InitData with Gson. Only a non-null result
                // replaces the session's init data, which the login screens read through
                // InitData's companion.
                InitData data = new Gson().fromJson(result.toString(), InitData.class);
                if (data != null) {
                    SessionManager.INSTANCE.setInitData(data);
                }
                Log.d(TAG, "init finished " + result);
                // The flag reports whether parsing produced data, so an answer that maps to null
                // still reaches the game as a failed init.
                callback.onInitFinished(data != null, productCode);
            }

            @Override
            public void onFailed(ApiError error) {
                Log.d(TAG, "init failed " + error.getMessage());
                // A failed request leaves any earlier init data in SessionManager as it was.
                callback.onInitFinished(false, productCode);
            }
        });
    }

    public void login(Activity activity) {
        // The result reaches the game through SDKCallback.onLoginFinished, which
        // GameConfig.loginFinishNotifyGame calls.
        HWLoginActivity.start(activity, true);
    }

    /** Clears the session and tells the game. */
    public void logout(Context context) {
        // The session is cleared first, so anything the game does in onLogout already sees a
        // cleared SessionManager.
        SessionManager.INSTANCE.clear();
        // The next login shows the login screen instead of logging this account in again.
        LastLoginHolder.INSTANCE.clearToken();
        // Without a callback, for example before init, the session and token are still cleared;
        // only the game is not told.
        SDKCallback callback = GameConfig.getInstance().sdkCallback;
        if (callback != null) {
            callback.onLogout();
        }
    }

    public String getDeviceId(Context context) {
        // Reads ANDROID_ID from the secure settings. A null read becomes an empty string, so the
        // JSON params get a string value.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public void submitRoleInfo(QGRoleInfo roleInfo) {
        // The role is kept in the session before the upload, so it is stored even when the post
        // fails.
        SessionManager.INSTANCE.setRoleInfo(roleInfo);
        JSONObject params = new JSONObject();
        try {
            params.put("authToken", SessionManager.INSTANCE.getAuthToken());
            params.put("roleId", roleInfo.getRoleId());
            params.put("roleName", roleInfo.getRoleName());
            params.put("roleLevel", roleInfo.getRoleLevel());
            params.put("serverId", roleInfo.getServerId());
            params.put("serverName", roleInfo.getServerName());
            params.put("vipLevel", roleInfo.getVipLevel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent with LoginStatsReporter.LOG_ONLY rather than a callback of its own, so the game
        // hears nothing back about this upload.
        LoginStatsReporter.INSTANCE.post("/role/submit", params, LoginStatsReporter.LOG_ONLY);
    }

    /**
     * Sends the game's event name with the current auth token to /event/track. Like role data, it
     * reports no result to the game.
     */
    public void trackAdjustEvent(String event) {
        JSONObject params = new JSONObject();
        try {
            params.put("authToken", SessionManager.INSTANCE.getAuthToken());
            params.put("event", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoginStatsReporter.INSTANCE.post("/event/track", params, LoginStatsReporter.LOG_ONLY);
    }

    public void pay(Activity activity, QGOrderInfo orderInfo, QGRoleInfo roleInfo, QGPaymentCallback callback) {
        String name = orderInfo.getOrderSubject();
        String goodsId = orderInfo.getGoodsId();
        // The amount as text, handed back in onPaySuccess. For example, 4.99 gives "4.99" and 5.0
        // gives "5.0", while the order request itself carries the Double.
        String price = String.valueOf(orderInfo.getAmount());
        JSONObject params = new JSONObject();
        try {
            params.put("authToken", SessionManager.INSTANCE.getAuthToken());
            params.put("goodsId", goodsId);
            params.put("orderSubject", name);
            params.put("amount", orderInfo.getAmount());
            params.put("currency", orderInfo.getSuggestCurrency());
            params.put("cpOrderId", orderInfo.getProductOrderId());
            params.put("extras", orderInfo.getExtrasParams());
            params.put("roleId", roleInfo.getRoleId());
            params.put("roleName", roleInfo.getRoleName());
            params.put("serverId", roleInfo.getServerId());
            params.put("serverName", roleInfo.getServerName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // One helper per payment: it holds this payment's billing client and purchase listener.
        RefundBillingHelper helper = new RefundBillingHelper();
        // Step one: the server creates the order. If this fails, the payment ends with onPayFailed
        // and no billing connection is made.
        LoginStatsReporter.INSTANCE.post("/order/create", params, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject order) {
                // optString gives an empty string when the answer has no orderId, and that empty
                // id is still used for billing and verification.
                String orderId = order.optString("orderId");
                Log.d(TAG, "order created " + orderId);
                // Built before the billing connection and handed to launchBilling; it reaches the
                // game only through the outcomes below.
                RefundBillingHelper.PurchaseListener purchaseListener = new RefundBillingHelper.PurchaseListener() {
                    // Kept here because the helper holds the consume callback only weakly.
                    final Function2<Boolean, String, Unit> settled = (done, msg) -> {
                        // done is true once the helper has settled the verified purchase;
                        // otherwise the helper's message is reported as a failure.
                        if (done) {
                            callback.onPaySuccess(name, goodsId, price, orderId);
                        } else {
                            callback.onPayFailed(name, goodsId, msg);
                        }
                        return Unit.INSTANCE;
                    };

                    @Override
                    public void onSuccess(Purchase purchase) {
                        JSONObject verify = new JSONObject();
                        try {
                            verify.put("authToken", SessionManager.INSTANCE.getAuthToken());
                            verify.put("orderId", orderId);
                            verify.put("productId", goodsId);
                            verify.put("purchaseToken", purchase.getPurchaseToken());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The purchase token goes to the server first. The purchase reaches
                        // handlePurchase only after the server accepts it, so a rejected
                        // verification reports failure without settling the purchase.
                        LoginStatsReporter.INSTANCE.post("/order/verify", verify, new RequestCallback<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                helper.handlePurchase(activity, purchase, settled);
                            }

                            @Override
                            public void onFailed(ApiError error) {
                                callback.onPayFailed(name, goodsId, error.getMessage());
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        // Cancel gets a fixed message rather than one from the billing library.
                        callback.onPayCancel(name, goodsId, "user canceled");
                    }

                    @Override
                    public void onFailure(String msg) {
                        callback.onPayFailed(name, goodsId, msg);
                    }
                };
                // Step two: connect, then look up the goods id. A failed connection or a missing
                // product ends the payment with onPayFailed before any purchase screen opens.
                helper.connect(activity, new RefundBillingHelper.ConnectListener() {
                    @Override
                    public void onConnectSuccess() {
                        helper.querySku(goodsId, true, (found, details, msg) -> {
                            if (found) {
                                UserData user = SessionManager.INSTANCE.getUserData();
                                // The uid is empty when the session has no user; the server order
                                // id goes along with it into the billing flow.
                                helper.launchBilling(activity, goodsId, user == null ? "" : user.getUid(), orderId, purchaseListener);
                            } else {
                                callback.onPayFailed(name, goodsId, msg);
                            }
                            return Unit.INSTANCE;
                        });
                    }

                    @Override
                    public void onConnectFailed(String msg) {
                        callback.onPayFailed(name, goodsId, "billing client not ready: " + msg);
                    }
                });
            }

            @Override
            public void onFailed(ApiError error) {
                callback.onPayFailed(name, goodsId, error.getMessage());
            }
        });
    }

    public void enterUserCenter(Activity activity) {
        // Opens the user center on top of the game's activity; nothing here checks for a logged-in
        // user.
        activity.startActivity(new Intent(activity, com.eldedex.game.user.UserCenterActivity.class));
    }

    /**
     * Like the lifecycle hooks below, this only logs; Facebook and Google sign-in results go
     * through their helpers' handleActivityResult instead.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onCreate(Activity activity) {
        Log.d(TAG, "onCreate");
    }

    public void onStart(Activity activity) {
        Log.d(TAG, "onStart");
    }

    public void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    public void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
    }
}
