package app.ads;

import app.ad.interstitial.InterstitialAd;

import com.baidu.game.unisdk.BDUniSDKInterstitialListener;

/**
 * Carries the game's interstitial listener into InterstitialAd and its click listeners.
 */
public class ListenerWrapper implements InterstitialAd.InterstitialCallback {

    public final BDUniSDKInterstitialListener listener;

    public ListenerWrapper(BDUniSDKInterstitialListener listener) {
        this.listener = listener;
    }
}
