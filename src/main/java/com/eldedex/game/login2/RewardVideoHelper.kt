/*
 * Wraps the TopOn SDK calls for initialization, loading, showing and scenario entry of rewarded
 * videos. initSdk reads the app id and key from prefs and does nothing when either is missing or
 * the SDK class is absent. Each load builds a new ATRewardVideoAd with a RewardVideoForwarder, and
 * the ad instance reaches the game through the forwarder's loaded callback and is later passed
 * back to showRewardVideo.
 */
package com.eldedex.game.login2

import android.app.Activity
import android.content.Context
import android.util.Log
import com.anythink.core.api.ATSDK
import com.anythink.core.api.ATShowConfig
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.eldedex.game.TopOnManager

object RewardVideoHelper {

    fun loadRewardVideo(activity: Activity,
                        placementId: String,
                        listener: TopOnManager.RewardVideoListener,
                        extra: Map<String, Any>?) {
        // A new ad object is created on every call; no instance is cached here.
        val rewardVideoAd = ATRewardVideoAd(activity, placementId)
        if (null != extra) {
            // Local extras are applied before the listener is set and load is called.
            rewardVideoAd.setLocalExtra(extra)
        }
        rewardVideoAd.setAdListener(RewardVideoForwarder(listener, rewardVideoAd))
        rewardVideoAd.load()
    }

    fun initSdk(context: Context) {
        val appId = PrefsUtil.getString(context, "TopOn_App_ID")
        val appKey = PrefsUtil.getString(context, "TopOn_App_Key")
        // A null or empty id or key skips init entirely.
        if (appId.isNullOrEmpty() || appKey.isNullOrEmpty()) return
        // The TopOn SDK is optional; skip init when it is not bundled
        try {
            Class.forName("com.anythink.core.api.ATSDK")
        } catch (e: ClassNotFoundException) {
            return
        }
        // Passes the application context so the SDK does not hold the calling component.
        ATSDK.init(context.applicationContext, appId, appKey)
    }

    fun showRewardVideo(rewardVideoAd: ATRewardVideoAd,
                        activity: Activity,
                        scenarioId: String?,
                        customExt: String?) {
        // When the ad is not ready it only logs, and the game listener gets no callback.
        if (rewardVideoAd.isAdReady) {
            rewardVideoAd.show(
                activity,
                ATShowConfig.Builder().scenarioId(scenarioId ?: "").showCustomExt(customExt ?: "").build()
            )
        } else {
            Log.d("GSTopOnImpl", "showRewardVideoAd: ad is not ready")
        }
    }

    fun enterAdScenario(placementId: String, scenarioId: String) {
        ATRewardVideoAd.entryAdScenario(placementId, scenarioId)
    }

}
