// Stand-in for Google Play Billing (com.android.billingclient.api): the store behind BillingClient,
// in this process's memory. Not a class of the real library.
//
// The store takes no payment: by default every purchase flow ends with BillingResponseCode.ERROR,
// "payment not completed (stand-in store takes no payment)", and no purchase.
// Catalogue: any product id is sold; its type is SUBS when the id contains "sub" (any case), else
// INAPP. A details query answers only the products whose asked type matches.
//
// TEST-ONLY switches (only test code may call them; app code never does):
//   setPaidForTests(true)        flows complete: a Purchase (PURCHASED, token
//                                "purchase-<productId>-<n>", not acknowledged) reaches the
//                                PurchasesUpdatedListener; consume/acknowledge mark it; the user's
//                                unconsumed purchases are listed by queryPurchasesAsync; a one-time
//                                product owned and not consumed answers ITEM_ALREADY_OWNED
//   setNextPurchasePendingForTests()  the next paid purchase is PENDING
//   setNextFlowCanceledForTests()     the next flow ends with USER_CANCELED
//   setUnavailableForTests(true)      startConnection answers BILLING_UNAVAILABLE (client not ready)
//   resetForTests()                   unpaid, switches off, no purchases
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class StandInStore {
    static final String NO_PAYMENT = "payment not completed (stand-in store takes no payment)";

    private static boolean paid;
    private static boolean nextPending;
    private static boolean nextCanceled;
    private static boolean unavailable;
    private static int counter;
    private static final List<Record> purchases = new ArrayList<>();

    private StandInStore() {
    }

    public static synchronized void setPaidForTests(boolean paidMode) {
        paid = paidMode;
    }

    public static synchronized void setNextPurchasePendingForTests() {
        nextPending = true;
    }

    public static synchronized void setNextFlowCanceledForTests() {
        nextCanceled = true;
    }

    public static synchronized void setUnavailableForTests(boolean unavailableMode) {
        unavailable = unavailableMode;
    }

    public static synchronized void resetForTests() {
        paid = false;
        nextPending = false;
        nextCanceled = false;
        unavailable = false;
        purchases.clear();
    }

    static synchronized boolean isUnavailable() {
        return unavailable;
    }

    static String typeOf(String productId) {
        return productId.toLowerCase().contains("sub")
                ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
    }

    /** The outcome of one purchase flow: a result and, when OK, the new purchase. */
    static synchronized Outcome buy(String productId, String accountId, String profileId) {
        if (nextCanceled) {
            nextCanceled = false;
            return new Outcome(new BillingResult(BillingClient.BillingResponseCode.USER_CANCELED, "user canceled"), null);
        }
        if (!paid) {
            return new Outcome(new BillingResult(BillingClient.BillingResponseCode.ERROR, NO_PAYMENT), null);
        }
        String type = typeOf(productId);
        for (Record r : purchases) {
            if (r.productId.equals(productId)) {
                return new Outcome(new BillingResult(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED,
                        "item already owned: " + productId), null);
            }
        }
        counter++;
        Record r = new Record();
        r.productId = productId;
        r.type = type;
        r.token = "purchase-" + productId + "-" + counter;
        r.orderId = "GPA.STANDIN-" + counter;
        r.state = nextPending ? Purchase.PurchaseState.PENDING : Purchase.PurchaseState.PURCHASED;
        r.accountId = accountId;
        r.profileId = profileId;
        nextPending = false;
        purchases.add(r);
        return new Outcome(new BillingResult(BillingClient.BillingResponseCode.OK, ""), r.toPurchase());
    }

    /** Consumes (removes) a purchased one-time product. */
    static synchronized BillingResult consume(String token) {
        Record r = find(token);
        if (r == null) {
            return new BillingResult(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "no purchase with this token");
        }
        if (r.state != Purchase.PurchaseState.PURCHASED) {
            return new BillingResult(BillingClient.BillingResponseCode.ERROR, "purchase is pending");
        }
        purchases.remove(r);
        return new BillingResult(BillingClient.BillingResponseCode.OK, "");
    }

    static synchronized BillingResult acknowledge(String token) {
        Record r = find(token);
        if (r == null) {
            return new BillingResult(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "no purchase with this token");
        }
        if (r.state != Purchase.PurchaseState.PURCHASED) {
            return new BillingResult(BillingClient.BillingResponseCode.ERROR, "purchase is pending");
        }
        r.acknowledged = true;
        return new BillingResult(BillingClient.BillingResponseCode.OK, "");
    }

    /** The user's unconsumed purchases of one type. */
    static synchronized List<Purchase> owned(String type) {
        List<Purchase> list = new ArrayList<>();
        for (Record r : purchases) {
            if (r.type.equals(type)) {
                list.add(r.toPurchase());
            }
        }
        return list;
    }

    private static Record find(String token) {
        for (Record r : purchases) {
            if (r.token.equals(token)) {
                return r;
            }
        }
        return null;
    }

    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    static final class Outcome {
        final BillingResult result;
        final Purchase purchase;

        Outcome(BillingResult result, Purchase purchase) {
            this.result = result;
            this.purchase = purchase;
        }
    }

    private static final class Record {
        String productId;
        String type;
        String token;
        String orderId;
        int state;
        boolean acknowledged;
        String accountId;
        String profileId;

        Purchase toPurchase() {
            try {
                JSONObject json = new JSONObject()
                        .put("orderId", orderId)
                        .put("productIds", new JSONArray().put(productId))
                        .put("purchaseToken", token)
                        .put("purchaseState", state)
                        .put("acknowledged", acknowledged)
                        .put("obfuscatedAccountId", accountId == null ? "" : accountId)
                        .put("obfuscatedProfileId", profileId == null ? "" : profileId);
                if (BillingClient.ProductType.SUBS.equals(type)) {
                    json.put("autoRenewing", true);
                }
                return new Purchase(json.toString(), "");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
