// Stand-in for the TopOn ad SDK (com.anythink): what ATInterstitial and ATRewardVideoAd share, one ad
// of one placement with its listener. Not a class of the real SDK.
// load() answers on the main looper: loaded (the ad becomes ready) or a load failure (see
// StandInAdNetwork for the rules). takeReady() tells a show whether the ad was ready and uses it up.
package com.anythink.core.api;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class StandInAd<L> {
    protected final String placementId;
    protected L listener;
    private Map<String, Object> localExtra = new HashMap<>();
    private volatile boolean ready;

    protected StandInAd(String placementId) {
        this.placementId = placementId;
    }

    protected abstract void onLoaded(L listener);

    protected abstract void onLoadFailed(L listener, AdError error);

    public void setLocalExtra(Map<String, Object> extra) {
        localExtra = new HashMap<>(extra);
    }

    public void setAdListener(L listener) {
        this.listener = listener;
    }

    public void load() {
        Log.d(getClass().getSimpleName(), "load " + placementId + " extra " + localExtra);
        StandInAdNetwork.post(() -> {
            AdError error = StandInAdNetwork.checkLoad(placementId);
            ready = error == null;
            if (listener == null) {
                return;
            }
            if (error == null) {
                onLoaded(listener);
            } else {
                onLoadFailed(listener, error);
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /** True when the ad was ready; it is not ready any more. */
    protected boolean takeReady() {
        boolean wasReady = ready;
        ready = false;
        return wasReady;
    }
}
