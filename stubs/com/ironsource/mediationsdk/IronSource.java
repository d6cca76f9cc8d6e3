/*
 * Stand-in for the ad network's SDK, which is not built here: it has no ads. It is never ready or
 * available; loading an interstitial and each show tell the set listener that they failed.
 */
package com.ironsource.mediationsdk;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {

    /** Error codes of this stand-in. */
    public static final int NO_AD_TO_LOAD = 1;
    public static final int NO_AD_TO_SHOW = 2;

    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadInterstitial() {
        if (interstitialListener != null) {
            interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(NO_AD_TO_LOAD));
        }
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    public static void showInterstitial() {
        if (interstitialListener != null) {
            interstitialListener.onInterstitialAdShowFailed(new IronSourceError(NO_AD_TO_SHOW));
        }
    }

    public static boolean isRewardedVideoAvailable() {
        return false;
    }

    public static void showRewardedVideo() {
        if (rewardedVideoListener != null) {
            rewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError(NO_AD_TO_SHOW));
        }
    }
}
