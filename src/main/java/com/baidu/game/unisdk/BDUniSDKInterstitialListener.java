package com.baidu.game.unisdk;

/**
 * Implemented by the game: hears the interstitial events of the ad network and of the library's
 * own image ad.
 */
public interface BDUniSDKInterstitialListener {

    void onInterstitialAdReady();

    void onInterstitialAdLoadFailed(int code);

    void onInterstitialAdShowFailed(int code);

    void onInterstitialAdOpened();

    void onInterstitialAdClosed();

    void onInterstitialAdShowSucceeded();

    void onInterstitialAdClicked();
}
