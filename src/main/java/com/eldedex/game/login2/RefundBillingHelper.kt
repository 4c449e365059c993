/*
 * Wraps Google Play Billing: connect creates the client and tracks readiness, querySku fetches and
 * caches product details, launchBilling starts a purchase, and onPurchasesUpdated reports its
 * outcome to the PurchaseListener. handlePurchase then finishes a purchase by acknowledging it if
 * it looks auto-renewing or consuming it otherwise, and queryPendingPurchases lists owned
 * purchases. Every query or finishing call first checks billingReady, which only connect's state
 * listener sets, so connect must succeed first. launchBilling only works for goods that querySku
 * has already cached.
 */
package com.eldedex.game.login2

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

class RefundBillingHelper : PurchasesUpdatedListener {
    private var billingClient: BillingClient? = null
    /**
     * Set true only by a successful setup result and cleared on disconnect or a failed setup.
     */
    private var billingReady = false
    /**
     * Once a disconnect sets this, later setup results still update billingReady but no longer
     * call the ConnectListener.
     */
    private var reconnecting = false

    private val tag = "GSRefundBillingHelper"
    fun handlePurchase(
        context: Context,
        purchase: Purchase,
        callBack: (result: Boolean, msg: String) -> Unit
    ) {
        val autoRenew = isAutoRenewing(purchase)

        if (autoRenew) {
            acknowledgePurchase(context, purchase, callBack)
        } else {
            // Consumption receives the callback through a WeakReference, while acknowledgement
            // holds it directly.
            consumePurchase(context, purchase, WeakReference(callBack))
        }

    }

    // Subscriptions carry the "autoRenewing" field in their JSON
    fun isAutoRenewing(purchase: Purchase): Boolean {
        // Only the key's presence is tested, so "autoRenewing":false also counts as auto-renewing.
        return purchase.originalJson.contains("\"autoRenewing\":")
    }

    interface ConnectListener {
        fun onConnectSuccess()
        fun onConnectFailed(msg: String)
    }

    interface PurchaseListener {
        fun onSuccess(purchase: Purchase)
        fun onCancel()
        fun onFailure(msg: String)
    }

    /**
     * Replaced by each launchBilling call; onPurchasesUpdated reports to whichever listener is
     * current.
     */
    private var purchaseListener: PurchaseListener? = null
    fun launchBilling(
        context: Activity,
        goodsId: String,
        uid: String,
        orderId: String,
        listener: PurchaseListener?
    ) {
        Log.d(tag, "launchBilling goodsId:$goodsId")
        // Stored before the cache check, so even a failed launch replaces the earlier listener.
        purchaseListener = listener
        val productDetails = productDetailsCache[goodsId]
        if (productDetails == null) {
            listener?.onFailure("productDetail is null")
            return
        }

        val builder = BillingFlowParams.ProductDetailsParams.newBuilder().apply {
            setProductDetails(productDetails)
            // For a subscription, the first offer's token is used; if there are no offers, no
            // token is set.
            if (productDetails.productType == BillingClient.ProductType.SUBS) {
                val subscriptionOfferDetails =
                    productDetails.subscriptionOfferDetails?.get(0)
                subscriptionOfferDetails?.offerToken?.let { setOfferToken(it) }
            }
        }.build()

        val productDetailsParamsList = listOf(
            builder
        )
        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .setObfuscatedAccountId(uid)  // 用户账号id
            .setObfuscatedProfileId(orderId)  // 用户订单id
            .build()
        // Only a synchronous launch failure is reported here; the purchase result arrives later in
        // onPurchasesUpdated. A null client counts as a failure, and its message prints null for
        // the code.
        val billingResult = billingClient?.launchBillingFlow(context, flowParams)
        if (billingResult == null || BillingClient.BillingResponseCode.OK != billingResult.responseCode) {
            val msg =
                "launchBillingFlow failed: code ${billingResult?.responseCode}, debugMsg ${billingResult?.debugMessage}"
            listener?.onFailure(msg)
        }

    }


    //初始化结算服务
    fun connect(context: Context, connectListener: ConnectListener) {
        // Each call builds a new client that replaces the previous reference, with this object as
        // its purchase listener.
        billingClient = BillingClient.newBuilder(context.applicationContext)
            .setListener(this)
            .enablePendingPurchases()
            .build()

        val stateListener = object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                Log.i(tag, "billingClient disconnect")
                billingReady = false
                reconnecting = true
            }

            override fun onBillingSetupFinished(result: BillingResult) {
                if (BillingClient.BillingResponseCode.OK == result.responseCode) {

                    billingReady = true
                    if (!reconnecting) {
                        connectListener.onConnectSuccess()
                    }
                } else {
                    Log.d(tag, "billingClient connect result ${result.responseCode}")
                    billingReady = false
                    if (!reconnecting) {
                        connectListener.onConnectFailed(result.debugMessage)
                    }
                }
            }
        }
        Log.d(tag, "billingClient start conn")
        billingClient?.startConnection(stateListener)
    }

    private fun consumePurchase(
        context: Context,
        purchase: Purchase,
        callBack: WeakReference<(Boolean, String) -> Unit>
    ) {
        Log.d(tag, "consumePurchase")
        // If the WeakReference has been cleared, every result in this method is dropped silently.
        if (!billingReady) {
            callBack.get()?.invoke(false, "billing client not ready")
            return
        }

        val consumeParmas = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        billingClient?.consumeAsync(consumeParmas) {
                billingResult: BillingResult, _: String ->
            if (BillingClient.BillingResponseCode.OK == billingResult.responseCode) {
                Log.d(tag, "consume purchase success")
                callBack.get()?.invoke(true, "")
            } else {
                Log.e(tag, "consume purchase failed")
                callBack.get()
                    ?.invoke(false, "consumePurchase failed, code ${billingResult.responseCode}")
            }

        }
    }

    private fun acknowledgePurchase(
        context: Context,
        purchase: Purchase,
        callBack: (result: Boolean, msg: String) -> Unit
    ) {
        Log.d(tag, "ackPurchase")
        // An already acknowledged purchase reports success even while the client is not ready.
        if (purchase.isAcknowledged) {
            Log.d(tag, "purchase isAcknowledged")
            callBack.invoke(true, "")
            return
        }

        if (!billingReady) {
            Log.d(tag, "billingClient not ready")
            callBack.invoke(false, "billing client not ready")
            return
        }

        val ackPurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        // The non-null assertion depends on billingReady, which is only set after connect has
        // assigned billingClient.
        billingClient!!.acknowledgePurchase(ackPurchaseParams) {
            if (BillingClient.BillingResponseCode.OK == it.responseCode) {
                Log.d(tag, "purchase acknowledge success")
                callBack.invoke(true, "")
            } else {
                Log.d(tag, "purchase acknowledge failed")
                callBack.invoke(false, "acknowledge failed, code ${it.responseCode}")
            }
        }
    }

    fun queryPendingPurchases(
        context: Context,
        consumableSku: Boolean,
        callBack: WeakReference<(Boolean, List<Purchase>, String) -> Unit>
    ) {
        Log.d(tag, "query pendingPurchase consumableSku $consumableSku")
        if (!billingReady) {
            callBack.get()?.invoke(false, emptyList(), "billing client not ready")
            return
        }
        val queryPurchasesParams = QueryPurchasesParams
            .newBuilder()
            .setProductType(if (consumableSku) BillingClient.ProductType.INAPP else BillingClient.ProductType.SUBS)
            .build()

        // The BillingResult is not inspected, so the callback gets true and whatever list came
        // back.
        billingClient?.queryPurchasesAsync(queryPurchasesParams) {
                _: BillingResult, purchases: MutableList<Purchase> ->
            callBack.get()?.invoke(true, purchases, "success")
        }
    }

    fun querySku(
        goodsId: String,
        consumableSku: Boolean,
        callBack: (result: Boolean, goods: ProductDetails?, msg: String) -> Unit
    ) {
        Log.d(tag, "query sku:$goodsId")
        if (!billingReady) {
            callBack.invoke(false, null, "billing client not ready")
            return
        }

        val detail = productDetailsCache[goodsId]

        // A cache hit returns without a network query; the productId comparison guards the key
        // against the stored entry.
        if (detail != null && goodsId == detail.productId) {
            Log.d(tag, "sku already exist")
            callBack.invoke(true, productDetailsCache[goodsId]!!, "success")
            return
        }

        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    java.util.ArrayList<QueryProductDetailsParams.Product>().apply {
                        add(
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(goodsId)
                                .setProductType(if (consumableSku) BillingClient.ProductType.INAPP else BillingClient.ProductType.SUBS)
                                .build()
                        )
                    }
                )
                .build()
        billingClient?.queryProductDetailsAsync(queryProductDetailsParams) { result: BillingResult, list: MutableList<ProductDetails> ->
            if (BillingClient.BillingResponseCode.OK == result.responseCode && list.isNotEmpty()) {
                // Every returned product is cached under its own id, then the requested one is
                // looked up.
                list.forEach {
                    productDetailsCache[it.productId] = it
                }

                callBack.invoke(true, productDetailsCache[goodsId]!!, "success")
            } else if (BillingClient.BillingResponseCode.OK == result.responseCode && list.isEmpty()) {
                callBack(
                    false,
                    null,
                    "please check the sku($goodsId) has been added in google play backend"
                )
            } else {
                callBack(false, null, "querySku failed, code ${result.responseCode}")
            }
        }
    }

    companion object {
        /**
         * Held in the companion object, so all helper instances share it and launchBilling can use
         * details fetched by another instance.
         */
        private val productDetailsCache = ConcurrentHashMap<String, ProductDetails>()
    }


    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {

        // With no listener, updates are ignored, including successful purchases.
        if (null != purchaseListener) {
            Log.d(tag, "onPurchasesUpdated result :${billingResult.responseCode}")
            if (BillingClient.BillingResponseCode.OK == billingResult.responseCode && null != purchases) {
                // Each purchase reports separately: if one is PURCHASED and one pending, the
                // listener gets onSuccess, then onFailure.
                for (purchase in purchases) {
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        Log.d(tag, "onPaySuccess")
                        purchaseListener?.onSuccess(purchase)
                    } else {
                        Log.d(tag, "onPayFail purchase is pending")
                        purchaseListener?.onFailure("purchase is pending")
                    }
                }
                return
            }

            if (BillingClient.BillingResponseCode.USER_CANCELED == billingResult.responseCode) {
                Log.d(tag, "onPayCancel")
                purchaseListener?.onCancel()
            } else {
                Log.d(tag, "onPayFail")
                purchaseListener?.onFailure("pay failed: code ${billingResult.responseCode}")
            }
        }
    }
}
