// Stand-in for the TopOn ad SDK (com.anythink): an interstitial ad of one placement (loading: see
// StandInAd). show() on a ready ad reports show, video start, video end and close, and the ad is not
// ready again; show() on an ad that isn't ready reports a video error.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATShowConfig;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInAd;
import com.anythink.core.api.StandInAdNetwork;

public class ATInterstitial extends StandInAd<ATInterstitialListener> {

    public ATInterstitial(Context context, String placementId) {
        super(placementId);
    }

    @Override
    protected void onLoaded(ATInterstitialListener l) {
        l.onInterstitialAdLoaded();
    }

    @Override
    protected void onLoadFailed(ATInterstitialListener l, AdError error) {
        l.onInterstitialAdLoadFail(error);
    }

    public void show(Activity activity, ATShowConfig config) {
        ATInterstitialListener l = listener;
        if (!takeReady()) {
            if (l != null) {
                StandInAdNetwork.post(() -> l.onInterstitialAdVideoError(new AdError(AdError.AD_NOT_READY, "ad is not ready")));
            }
            return;
        }
        if (l == null) {
            return;
        }
        ATAdInfo info = new ATAdInfo(placementId, config == null ? "" : config.getScenarioId());
        StandInAdNetwork.post(() -> l.onInterstitialAdShow(info));
        StandInAdNetwork.post(() -> l.onInterstitialAdVideoStart(info));
        StandInAdNetwork.post(() -> l.onInterstitialAdVideoEnd(info));
        StandInAdNetwork.post(() -> l.onInterstitialAdClose(info));
    }

    public static void entryAdScenario(String placementId, String scenarioId) {
        StandInAdNetwork.enterScenario(placementId, scenarioId);
    }
}
