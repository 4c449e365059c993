package com.eldedex.game;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;

/**
 * The game's ad listeners, handed to RewardVideoHelper and InterstitialAdHelper.
 */
public class TopOnManager {

    public interface InterstitialListener {
        void onInterstitialAdClicked(ATAdInfo adInfo);

        void onInterstitialAdClose(ATAdInfo adInfo);

        void onInterstitialAdLoadFail(AdError adError);

        void onInterstitialAdLoaded();

        void onInterstitialAdShow(ATAdInfo adInfo);

        void onInterstitialAdVideoEnd(ATAdInfo adInfo);

        void onInterstitialAdVideoError(AdError adError);

        void onInterstitialAdVideoStart(ATAdInfo adInfo);
    }

    /** The rewarded video events of the ad SDK, plus the loaded ad itself. */
    public interface RewardVideoListener extends ATRewardVideoListener {
        void onRewardedVideoAdLoaded(ATRewardVideoAd ad);
    }
}
