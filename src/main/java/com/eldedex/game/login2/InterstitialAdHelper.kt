/*
 * Loads and shows TopOn (AnyThink) interstitial ads. loadInterstitial builds the ad, attaches
 * optional local extras, routes its callbacks through InterstitialListenerWrapper and starts
 * loading. It returns the ad, which the caller must keep and later pass to showInterstitial.
 * entryAdScenario reports a scenario entry statically for a placement.
 */
package com.eldedex.game.login2

import android.app.Activity
import android.util.Log
import com.anythink.core.api.ATShowConfig
import com.anythink.interstitial.api.ATInterstitial
import com.eldedex.game.TopOnManager

object InterstitialAdHelper {
    fun loadInterstitial(
        activity: Activity,
        placementId: String,
        listener: TopOnManager.InterstitialListener,
        extras: Map<String, Any>?
    ): ATInterstitial {
        val interstitialAd = ATInterstitial(activity, placementId)

        if (extras != null) {
            interstitialAd.setLocalExtra(extras)
        }

        interstitialAd.setAdListener(InterstitialListenerWrapper(listener))

        interstitialAd.load()
        return interstitialAd
    }

    fun showInterstitial(
        interstitialAd: ATInterstitial,
        activity: Activity,
        scenarioId: String?,
        showCustomExt: String?
    ) {
        // Showing is skipped, with only a log line, when loading has not finished or failed. Null
        // scenario or custom-ext values are sent as empty strings.
        if (interstitialAd.isAdReady) {
            interstitialAd.show(
                activity,
                ATShowConfig.Builder()
                    .scenarioId(scenarioId ?: "")
                    .showCustomExt(showCustomExt ?: "")
                    .build()
            )
        } else {
            Log.d("GSTopOnInterAdImpl", "showInterstitialAd: ad is not ready")
        }
    }

    fun entryAdScenario(placementId: String, scenarioId: String) {
        ATInterstitial.entryAdScenario(placementId, scenarioId)
    }
}
