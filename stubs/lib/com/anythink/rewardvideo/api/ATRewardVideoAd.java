// Stand-in for the TopOn ad SDK (com.anythink): a rewarded video ad of one placement.
// load() answers on the main looper: loaded (the ad becomes ready) or failed (see StandInAdNetwork
// for the rules). show() on a ready ad reports play start, play end, reward and close, and the ad
// is not ready again; show() on an ad that isn't ready reports a play failure.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATShowConfig;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInAdNetwork;

import java.util.HashMap;
import java.util.Map;

public class ATRewardVideoAd {
    private static final String TAG = "ATRewardVideoAd";
    private final String placementId;
    private Map<String, Object> localExtra = new HashMap<>();
    private ATRewardVideoListener listener;
    private volatile boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setLocalExtra(Map<String, Object> extra) {
        localExtra = new HashMap<>(extra);
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        Log.d(TAG, "load " + placementId + " extra " + localExtra);
        StandInAdNetwork.post(() -> {
            AdError error = StandInAdNetwork.checkLoad(placementId);
            ready = error == null;
            if (listener == null) {
                return;
            }
            if (error == null) {
                listener.onRewardedVideoAdLoaded();
            } else {
                listener.onRewardedVideoAdFailed(error);
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity, ATShowConfig config) {
        ATAdInfo info = new ATAdInfo(placementId, config == null ? "" : config.getScenarioId());
        ATRewardVideoListener l = listener;
        if (!ready) {
            if (l != null) {
                StandInAdNetwork.post(() ->
                        l.onRewardedVideoAdPlayFailed(new AdError(AdError.AD_NOT_READY, "ad is not ready"), info));
            }
            return;
        }
        ready = false;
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
