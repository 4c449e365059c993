// Stand-in for the TopOn ad SDK (com.anythink): the one "ad network" behind ATInterstitial and
// ATRewardVideoAd. Not a class of the real SDK.
//
// Rules (plain, so a test can reach every branch):
//  - A load fills only after ATSDK.init with a non-empty app id and key; otherwise it fails with
//    AdError NOT_INITIALIZED.
//  - Known placements are the ids starting with KNOWN_PLACEMENT_PREFIX ("b"); any other id fails
//    with AdError UNKNOWN_PLACEMENT.
//  - Every answer is posted on the main looper, one callback per post, as a real ad would answer.
//  - There is no user: a shown ad plays to its end and is closed; nothing is ever clicked.
// Test-only: resetForTests() forgets the init and the entered scenarios (statics outlive a test).
package com.anythink.core.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StandInAdNetwork {
    public static final String KNOWN_PLACEMENT_PREFIX = "b";

    private static volatile String appId;
    private static final List<String> enteredScenarios = Collections.synchronizedList(new ArrayList<>());

    private StandInAdNetwork() {
    }

    static void init(String id, String key) {
        if (id != null && !id.isEmpty() && key != null && !key.isEmpty()) {
            appId = id;
        }
    }

    /** The app id given to ATSDK.init, null before a valid init. */
    public static String getAppId() {
        return appId;
    }

    /** Null when a load of placementId fills, else the error to report. */
    public static AdError checkLoad(String placementId) {
        if (appId == null) {
            return new AdError(AdError.NOT_INITIALIZED, "ATSDK.init was not called");
        }
        if (placementId == null || !placementId.startsWith(KNOWN_PLACEMENT_PREFIX)) {
            return new AdError(AdError.UNKNOWN_PLACEMENT, "unknown placement: " + placementId);
        }
        return null;
    }

    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static void enterScenario(String placementId, String scenarioId) {
        enteredScenarios.add(placementId + ":" + scenarioId);
    }

    /** "placementId:scenarioId" for every entryAdScenario call, in order. */
    public static List<String> getEnteredScenarios() {
        synchronized (enteredScenarios) {
            return Collections.unmodifiableList(new ArrayList<>(enteredScenarios));
        }
    }

    public static void resetForTests() {
        appId = null;
        enteredScenarios.clear();
    }
}
