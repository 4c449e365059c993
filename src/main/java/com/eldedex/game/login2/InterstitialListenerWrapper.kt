/*
 * Adapts the SDK's ATInterstitialListener to TopOnManager.InterstitialListener by passing each
 * callback and its argument straight through. The load-failure and video-error callbacks also
 * write a debug log under the same tag InterstitialAdHelper uses, so one log filter shows both.
 */
package com.eldedex.game.login2

import android.util.Log
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitialListener
import com.eldedex.game.TopOnManager

class InterstitialListenerWrapper(
    private val listener: TopOnManager.InterstitialListener
) : ATInterstitialListener {

    override fun onInterstitialAdClicked(info: ATAdInfo) {
        listener.onInterstitialAdClicked(info)
    }

    override fun onInterstitialAdClose(info: ATAdInfo) {
        listener.onInterstitialAdClose(info)
    }

    override fun onInterstitialAdLoadFail(e: AdError) {
        // The AdError's string form goes to the log before the failure is forwarded.
        Log.d("GSTopOnInterAdImpl", "onInterstitialAdLoadFail: $e")
        listener.onInterstitialAdLoadFail(e)
    }

    override fun onInterstitialAdLoaded() {
        listener.onInterstitialAdLoaded()
    }

    override fun onInterstitialAdShow(info: ATAdInfo) {
        listener.onInterstitialAdShow(info)
    }

    override fun onInterstitialAdVideoEnd(info: ATAdInfo) {
        listener.onInterstitialAdVideoEnd(info)
    }

    override fun onInterstitialAdVideoError(e: AdError) {
        Log.d("GSTopOnInterAdImpl", "onInterstitialAdVideoError: $e")
        listener.onInterstitialAdVideoError(e)
    }

    override fun onInterstitialAdVideoStart(info: ATAdInfo) {
        listener.onInterstitialAdVideoStart(info)
    }
}
