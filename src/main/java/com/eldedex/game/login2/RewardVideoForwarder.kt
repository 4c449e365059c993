/*
 * Each callback casts the game listener to ATRewardVideoListener and passes the arguments through
 * unchanged, so that listener must implement both interfaces or the cast throws. Both failure
 * callbacks also log the AdError. The loaded callback sends the plain notification and also the
 * overload that carries the ad instance, which lets the game keep the loaded ad for showing.
 */
package com.eldedex.game.login2

import android.util.Log
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.eldedex.game.TopOnManager

// Forwards TopOn reward video callbacks to the game's listener
class RewardVideoForwarder(
    private val listener: TopOnManager.RewardVideoListener,
    private val ad: ATRewardVideoAd) : ATRewardVideoListener {
    override fun onReward(adInfo: ATAdInfo) =
        (listener as ATRewardVideoListener).onReward(adInfo)

    override fun onRewardedVideoAdClosed(adInfo: ATAdInfo) =
        (listener as ATRewardVideoListener).onRewardedVideoAdClosed(adInfo)

    override fun onRewardedVideoAdFailed(adError: AdError) {
        Log.d("GSTopOnImpl", "onRewardedVideoAdFailed: ${adError}")
        (listener as ATRewardVideoListener).onRewardedVideoAdFailed(adError)
    }

    override fun onRewardedVideoAdLoaded() {
        (listener as ATRewardVideoListener).onRewardedVideoAdLoaded()
        // Passes on the ad object held in the constructor, which the game later needs for
        // RewardVideoHelper.showRewardVideo.
        listener.onRewardedVideoAdLoaded(ad)
    }

    override fun onRewardedVideoAdPlayClicked(adInfo: ATAdInfo) =
        (listener as ATRewardVideoListener).onRewardedVideoAdPlayClicked(adInfo)

    override fun onRewardedVideoAdPlayEnd(adInfo: ATAdInfo) =
        (listener as ATRewardVideoListener).onRewardedVideoAdPlayEnd(adInfo)

    override fun onRewardedVideoAdPlayFailed(adError: AdError, adInfo: ATAdInfo) {
        Log.d("GSTopOnImpl", "onRewardedVideoAdPlayFailed: ${adError}")
        (listener as ATRewardVideoListener).onRewardedVideoAdPlayFailed(adError, adInfo)
    }

    override fun onRewardedVideoAdPlayStart(adInfo: ATAdInfo) =
        (listener as ATRewardVideoListener).onRewardedVideoAdPlayStart(adInfo)
}
