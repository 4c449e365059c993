/*
 * Loads and shows a rewarded video and an interstitial through RewardVideoHelper and
 * InterstitialAdHelper on the ad network in com.anythink. The network is reset by StandInAdNetwork
 * before each test. Each listener appends a short label for every callback to events, so one
 * assertEquals checks both which callbacks fired and in what order. Loading hands back the ad
 * object that showing then needs, and each step is waited for with Servers.idleUntil.
 */
package com.eldedex.game.login2;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInAdNetwork;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.eldedex.game.TopOnManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import support.Servers;

import static org.junit.Assert.assertEquals;

/** Rewarded video and interstitial through the SDK's ad helpers on the ad stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdHelpersTest {
    private Activity activity;
    private final List<String> events = new ArrayList<>();
    /**
     * Set by the load callback that carries the ad, because showRewardVideo needs the loaded ad
     * object.
     */
    private ATRewardVideoAd loadedVideo;

    /**
     * The no-argument loaded callback records "loaded", and the one with the ad only keeps the ad;
     * a reward's label carries the scenario id, so showing with "shop" records "reward shop".
     */
    private final TopOnManager.RewardVideoListener video = new TopOnManager.RewardVideoListener() {
        @Override
        public void onRewardedVideoAdLoaded(ATRewardVideoAd ad) {
            loadedVideo = ad;
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            events.add("loaded");
        }

        @Override
        public void onRewardedVideoAdFailed(AdError adError) {
            events.add("failed " + adError.getCode());
        }

        @Override
        public void onRewardedVideoAdPlayStart(ATAdInfo adInfo) {
            events.add("start");
        }

        @Override
        public void onRewardedVideoAdPlayEnd(ATAdInfo adInfo) {
            events.add("end");
        }

        @Override
        public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo adInfo) {
            events.add("play failed");
        }

        @Override
        public void onRewardedVideoAdClosed(ATAdInfo adInfo) {
            events.add("closed");
        }

        @Override
        public void onRewardedVideoAdPlayClicked(ATAdInfo adInfo) {
            events.add("clicked");
        }

        @Override
        public void onReward(ATAdInfo adInfo) {
            events.add("reward " + adInfo.getScenarioId());
        }
    };

    @Before
    public void setUp() {
        // Network state is reset and the helper's SDK is initialised before any load, so loads
        // from one test do not carry over to the next.
        StandInAdNetwork.resetForTests();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        RewardVideoHelper.INSTANCE.initSdk(activity);
    }

    @Test
    public void rewardedVideoLoadsShowsAndRewards() {
        RewardVideoHelper.INSTANCE.loadRewardVideo(activity, "b_reward", video, Collections.singletonMap("userId", "100001"));
        Servers.idleUntil(() -> loadedVideo != null);
        RewardVideoHelper.INSTANCE.showRewardVideo(loadedVideo, activity, "shop", null);
        Servers.idleUntil(() -> events.contains("closed"));
        // A full play records load, start, end, the reward for the "shop" scenario, then close;
        // "clicked" never appears because nothing clicks.
        assertEquals(Arrays.asList("loaded", "start", "end", "reward shop", "closed"), events);
    }

    @Test
    public void unknownPlacementReportsTheLoadFailure() {
        // Placement "x_none" is unknown, and a null extra map is accepted.
        RewardVideoHelper.INSTANCE.loadRewardVideo(activity, "x_none", video, null);
        Servers.idleUntil(() -> !events.isEmpty());
        // Only the load-failure callback fires, and its code is AdError.UNKNOWN_PLACEMENT.
        assertEquals(Collections.singletonList("failed " + AdError.UNKNOWN_PLACEMENT), events);
    }

    @Test
    public void interstitialLoadsAndShows() {
        TopOnManager.InterstitialListener listener = new TopOnManager.InterstitialListener() {
            @Override
            public void onInterstitialAdClicked(ATAdInfo adInfo) {
                events.add("clicked");
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo adInfo) {
                events.add("closed");
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                events.add("failed " + adError.getCode());
            }

            @Override
            public void onInterstitialAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo adInfo) {
                events.add("show " + adInfo.getScenarioId());
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo adInfo) {
                events.add("end");
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                events.add("video error");
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo adInfo) {
                events.add("start");
            }
        };
        // loadInterstitial returns the ad object at once, but it is shown only after "loaded"
        // arrives.
        ATInterstitial ad = InterstitialAdHelper.INSTANCE.loadInterstitial(activity, "b_inter", listener, null);
        Servers.idleUntil(() -> !events.isEmpty());
        assertEquals("loaded", events.get(0));
        InterstitialAdHelper.INSTANCE.showInterstitial(ad, activity, "level_end", null);
        Servers.idleUntil(() -> events.contains("closed"));
        // The show label carries the "level_end" scenario passed to showInterstitial.
        assertEquals(Arrays.asList("loaded", "show level_end", "start", "end", "closed"), events);
    }
}
