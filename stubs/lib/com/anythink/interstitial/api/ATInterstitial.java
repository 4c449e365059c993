// Stand-in for the TopOn ad SDK (com.anythink): an interstitial ad of one placement.
// load() answers on the main looper: loaded (the ad becomes ready) or a load failure (see
// StandInAdNetwork for the rules). show() on a ready ad reports show, video start, video end and
// close, and the ad is not ready again; show() on an ad that isn't ready reports a video error.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATShowConfig;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInAdNetwork;

import java.util.HashMap;
import java.util.Map;

public class ATInterstitial {
    private static final String TAG = "ATInterstitial";
    private final String placementId;
    private Map<String, Object> localExtra = new HashMap<>();
    private ATInterstitialListener listener;
    private volatile boolean ready;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setLocalExtra(Map<String, Object> extra) {
        localExtra = new HashMap<>(extra);
    }

    public void setAdListener(ATInterstitialListener listener) {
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
                listener.onInterstitialAdLoaded();
            } else {
                listener.onInterstitialAdLoadFail(error);
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity, ATShowConfig config) {
        if (!ready) {
            StandInAdNetwork.post(() -> {
                if (listener != null) {
                    listener.onInterstitialAdVideoError(new AdError(AdError.AD_NOT_READY, "ad is not ready"));
                }
            });
            return;
        }
        ready = false;
        ATAdInfo info = new ATAdInfo(placementId, config == null ? "" : config.getScenarioId());
        ATInterstitialListener l = listener;
        if (l == null) {
            return;
        }
        StandInAdNetwork.post(() -> l.onInterstitialAdShow(info));
        StandInAdNetwork.post(() -> l.onInterstitialAdVideoStart(info));
        StandInAdNetwork.post(() -> l.onInterstitialAdVideoEnd(info));
        StandInAdNetwork.post(() -> l.onInterstitialAdClose(info));
    }

    public static void entryAdScenario(String placementId, String scenarioId) {
        StandInAdNetwork.enterScenario(placementId, scenarioId);
    }
}
