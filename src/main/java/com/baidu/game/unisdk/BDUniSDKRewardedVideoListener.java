package com.baidu.game.unisdk;

/**
 * Implemented by the game: hears the rewarded video events of the ad network and of the library's
 * own video ad.
 */
public interface BDUniSDKRewardedVideoListener {

    void onRewardedVideoAvailabilityChanged(boolean available);

    void onRewardedVideoAdShowFailed(int code);

    void onRewardedVideoAdRewarded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdStarted();

    void onRewardedVideoAdEnded();

    void onRewardedVideoAdClicked();
}
