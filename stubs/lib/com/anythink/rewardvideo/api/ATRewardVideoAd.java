// Stand-in for the TopOn ad SDK (com.anythink): a rewarded video ad of one placement (loading: see
// StandInAd). show() on a ready ad reports play start, play end, reward and close, and the ad is not
// ready again; show() on an ad that isn't ready reports a play failure.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATShowConfig;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInAd;
import com.anythink.core.api.StandInAdNetwork;

public class ATRewardVideoAd extends StandInAd<ATRewardVideoListener> {

    public ATRewardVideoAd(Context context, String placementId) {
        super(placementId);
    }

    @Override
    protected void onLoaded(ATRewardVideoListener l) {
        l.onRewardedVideoAdLoaded();
    }

    @Override
    protected void onLoadFailed(ATRewardVideoListener l, AdError error) {
        l.onRewardedVideoAdFailed(error);
    }

    public void show(Activity activity, ATShowConfig config) {
        ATAdInfo info = new ATAdInfo(placementId, config == null ? "" : config.getScenarioId());
        ATRewardVideoListener l = listener;
        if (!takeReady()) {
            if (l != null) {
                StandInAdNetwork.post(() ->
                        l.onRewardedVideoAdPlayFailed(new AdError(AdError.AD_NOT_READY, "ad is not ready"), info));
            }
            return;
        }
        if (l == null) {
            return;
        }
        StandInAdNetwork.post(() -> l.onRewardedVideoAdPlayStart(info));
        StandInAdNetwork.post(() -> l.onRewardedVideoAdPlayEnd(info));
        StandInAdNetwork.post(() -> l.onReward(info));
        StandInAdNetwork.post(() -> l.onRewardedVideoAdClosed(info));
    }

    public static void entryAdScenario(String placementId, String scenarioId) {
        StandInAdNetwork.enterScenario(placementId, scenarioId);
    }
}
