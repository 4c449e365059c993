// Stand-in for Google Play Billing (com.android.billingclient.api): the client of the stand-in store
// (StandInStore, which takes no payment; its test-only switches are described there).
// Every answer is posted on the main looper. Until startConnection succeeded, calls answer
// SERVICE_DISCONNECTED. launchBillingFlow returns OK for one well-formed product (a subscription
// needs its offer token, else DEVELOPER_ERROR), then reports the flow's outcome to the
// PurchasesUpdatedListener.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private static final String TAG = "BillingClient";

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    /**
     * Only some of the library's codes are defined here; SERVICE_UNAVAILABLE (2) and
     * ITEM_UNAVAILABLE (4), among others, are absent.
     */
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * The context is ignored here, whereas Play Billing keeps it for binding to the Play Store
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null || !pendingPurchases) {
                throw new IllegalArgumentException("a PurchasesUpdatedListener and pending purchases are required");
            }
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        StandInStore.post(() -> {
            if (StandInStore.isUnavailable()) {
                ready = false;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE,
                        "billing is unavailable on this device"));
            } else {
                ready = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
    }

    /**
     * No purchase screen is shown and the activity is unused, unlike Play Billing;
     * StandInStore.buy decides the outcome at once and posts it to the listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        if (params.productDetailsParamsList.size() != 1 || params.productDetailsParamsList.get(0).productDetails == null) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "exactly one product is required");
        }
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParamsList.get(0);
        ProductDetails details = item.productDetails;
        if (ProductType.SUBS.equals(details.getProductType())
                && !("offer-" + details.getProductId()).equals(item.offerToken)) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "a valid offer token is required");
        }
        StandInStore.Outcome outcome =
                StandInStore.buy(details.getProductId(), params.obfuscatedAccountId, params.obfuscatedProfileId);
        BillingResult result = outcome.result;
        Purchase purchase = outcome.purchase;
        Log.d(TAG, "purchase flow " + details.getProductId() + ": " + result);
        StandInStore.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result,
                purchase == null ? null : new ArrayList<>(Collections.singletonList(purchase))));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult result = ready ? StandInStore.consume(params.purchaseToken) : disconnected();
        StandInStore.post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult result = ready ? StandInStore.acknowledge(params.purchaseToken) : disconnected();
        StandInStore.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        boolean connected = ready;
        List<Purchase> owned = connected ? StandInStore.owned(params.productType) : new ArrayList<>();
        BillingResult result = connected ? new BillingResult(BillingResponseCode.OK, "") : disconnected();
        StandInStore.post(() -> listener.onQueryPurchasesResponse(result, owned));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        BillingResult result;
        if (ready) {
            for (QueryProductDetailsParams.Product p : params.products) {
                if (p.productId != null && StandInStore.typeOf(p.productId).equals(p.productType)) {
                    found.add(new ProductDetails(p.productId, p.productType));
                }
            }
            result = new BillingResult(BillingResponseCode.OK, "");
        } else {
            result = disconnected();
        }
        StandInStore.post(() -> listener.onProductDetailsResponse(result, found));
    }
}
